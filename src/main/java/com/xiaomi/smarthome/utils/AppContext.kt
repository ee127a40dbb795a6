package com.xiaomi.smarthome.utils

import android.content.Context
import com.xiaomi.smarthome.core.SmartHomeClient

/**
 * The application context, as the core client holds it.
 */
object AppContext {
    @get:JvmName("appContext")
    val appContext: Context
        get() = SmartHomeClient.getAppContext()

    @JvmStatic
    fun getAppContext(): Context = appContext
}
