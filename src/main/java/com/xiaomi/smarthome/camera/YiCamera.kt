/*
 * Sends debug messages to AVLog under the fixed "YiCamera" tag.
 */
package com.xiaomi.smarthome.camera

import app.sylanor.AVLog

const val TAG = "YiCamera"

fun logd(string: String) {
    AVLog.logAll(TAG, string)
}
