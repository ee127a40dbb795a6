/*
 * Closed set of consumables screen states; the Keep annotation stops code shrinking from removing
 * or renaming them.
 */
package com.xiaomi.smarthome.miio.consumables

import androidx.annotation.Keep

@Keep
sealed class State {
    @Keep
    object Idle : State()

    @Keep
    object NetWorkErr : State()

    /**
     * needShowLoadingUI defaults to false unless a caller sets it.
     */
    @Keep
    data class Loading(val needShowLoadingUI: Boolean = false) : State()

    @Keep
    data class Consumables(val consumables: List<ConsumablesUiState>) : State()

    @Keep
    data class Error(val error: String) : State()
}
