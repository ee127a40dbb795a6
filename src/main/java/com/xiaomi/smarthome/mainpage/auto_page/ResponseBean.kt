package com.xiaomi.smarthome.mainpage.auto_page

import android.text.TextUtils

/** Joins with " | " when both parts are non-empty, otherwise concatenates them. */
fun String.divider(that:String):String{
    // Example: "a".divider("b") gives "a | b"; "a".divider("") gives "a".
    return if(TextUtils.isEmpty(this) || TextUtils.isEmpty(that)) this + that else "$this | $that"
}
