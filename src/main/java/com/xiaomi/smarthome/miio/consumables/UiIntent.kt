/*
 * Closed set of consumables actions: read the cache, fetch, refresh, or change home.
 */
package com.xiaomi.smarthome.miio.consumables

import androidx.annotation.Keep

@Keep
sealed class UiIntent {

    @Keep
    object ReadConsumablesCache : UiIntent()

    @Keep
    object FetchConsumables : UiIntent()

    @Keep
    object RefreshConsumables : UiIntent()

    @Keep
    object ChangeHome : UiIntent()
}
