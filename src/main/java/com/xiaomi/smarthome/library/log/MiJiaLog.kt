package com.xiaomi.smarthome.library.log

import android.util.Log

/**
 * The app's log: "all" lines go to every build's log, "grey" lines are debug lines.
 */
object MiJiaLog {
    @JvmStatic
    fun writeLogOnAll(type: LogType, tag: String, msg: String) {
        Log.i("$type-$tag", msg)
    }

    @JvmStatic
    fun writeLogOnAll(tag: String, msg: String) {
        Log.i(tag, msg)
    }

    @JvmStatic
    fun writeLogOnGrey(type: LogType, tag: String, msg: String) {
        Log.d("$type-$tag", msg)
    }
}
