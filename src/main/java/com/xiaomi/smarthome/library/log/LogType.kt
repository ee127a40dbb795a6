package com.xiaomi.smarthome.library.log

/** The area a log line belongs to. */
enum class LogType {
    MAIN_PAGE
}
