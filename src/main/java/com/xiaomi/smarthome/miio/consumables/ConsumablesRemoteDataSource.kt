/*
 * Wraps the consumables API in a cold flow that emits one value each time it is collected, and the
 * companion keeps one shared instance.
 */
package com.xiaomi.smarthome.miio.consumables

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

class ConsumablesRemoteDataSource(private val consumableApi: ConsumablesApi) {

    internal fun latestNews(homeId: Long, ownerId: Long): Flow<Consumables?> {
        return flow {
            val consumables = try {
                consumableApi.getConsumables(homeId, ownerId)
            } catch (e: Throwable) {
                // On any failure, collectors receive an empty Consumables instead of an exception,
                // so they cannot tell a failure from having no data.
                Consumables(
                    mutableListOf()
                )
            }
            emit(consumables)
        }
    }

    companion object: SingletonHolder<ConsumablesRemoteDataSource, ConsumablesApi>(::ConsumablesRemoteDataSource)
}
