/*
 * Holds the consumables screen state as LiveData. A load sets Loading, then publishes each list
 * from the local flow and, only after that flow ends, each list from the server flow. If either
 * read throws, the state becomes Error with the exception text.
 */
package com.xiaomi.smarthome.tv.helper

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.xiaomi.smarthome.miio.consumables.State
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

/**
 * The home screen's consumables: the cached groups first, then the cloud's.
 */
class ConsumablesViewModel : ViewModel() {
    /**
     * Uses the main dispatcher because the collectors set LiveData.value, which must happen on the
     * main thread. The supervisor job keeps one failed launch from cancelling later loads.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)
    private val uiState = MutableLiveData<State>(State.Idle)

    fun getUiState(): LiveData<State> = uiState

    fun readAndFetchConsumables() {
        uiState.value = State.Loading()
        scope.launch {
            try {
                ConsumableDataManager.getConsumableFromLocal().collect { uiState.value = State.Consumables(it) }
                ConsumableDataManager.getConsumableFromServer().collect { uiState.value = State.Consumables(it) }
            } catch (e: Exception) {
                uiState.value = State.Error(e.toString())
            }
        }
    }

    override fun onCleared() {
        scope.cancel()
    }
}
