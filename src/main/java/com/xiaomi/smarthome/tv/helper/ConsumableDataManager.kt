/*
 * Supplies the current home's consumables as Flows of UI state, either from the local cache or
 * from the server. Both functions return an empty flow when there is no current home. Server
 * results are mapped to UI state and written back to the cache.
 */
package com.xiaomi.smarthome.tv.helper

import com.xiaomi.smarthome.core.SmartHomeClient
import com.xiaomi.smarthome.miio.consumables.ConsumablesRepository
import com.xiaomi.smarthome.miio.consumables.ConsumablesUiState
import com.xiaomi.smarthome.miio.consumables.ConsumablesViewDataHandler
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.emptyFlow
import kotlinx.coroutines.flow.map

object ConsumableDataManager {
    val consumablesRepository: ConsumablesRepository = ConsumablesRepository()

    //耗材
    suspend fun getConsumableFromLocal(): Flow<List<ConsumablesUiState>> {
        // A null current home id yields an empty flow, and a present one becomes the Long cache
        // key.
        val currentHomeId = SmartHomeClient.getHomeManger().getCurrentHomeId() ?: return emptyFlow()
        return consumablesRepository.readConsumablesCache(currentHomeId.toLong())
    }

    suspend fun getConsumableFromServer(): Flow<List<ConsumablesUiState>> {
        val manager = SmartHomeClient.getHomeManger()
        val currentHomeId = manager.getCurrentHomeId()
        val currentHome = manager.getHomeByHomeId(currentHomeId) ?: return emptyFlow()
        // Each emission is mapped, saved to the cache and then passed on. The map is lazy, so
        // caching happens only while a collector consumes the flow.
        return consumablesRepository.fetchConsumables(currentHome.getId()
            .toLong(), currentHome.getOwnerUid()).map { consumable ->
            val  uiState= ConsumablesViewDataHandler.mapToUiState(consumable)
                consumablesRepository.saveConsumablesCache(currentHomeId.toLong(), uiState)
            uiState
            }
    }

}
