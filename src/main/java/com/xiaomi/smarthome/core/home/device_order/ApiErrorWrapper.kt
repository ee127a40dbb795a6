package com.xiaomi.smarthome.core.home.device_order

import com.xiaomi.smarthome.frame.Error

/**
 * A cloud call's error carried as an exception out of a coroutine.
 */
class ApiErrorWrapper(val error: Error) : Exception(error.toString())
