/*
 * Bridges the remote source and a per-home JSON cache: fetching relays the remote flow, reading
 * decodes the cached string into UI state, and saving encodes the list and writes it on the IO
 * dispatcher. Reads and saves are logged to MiJiaLog, and failures are swallowed, so callers get
 * an empty list or nothing at all.
 */
package com.xiaomi.smarthome.miio.consumables

import com.xiaomi.smarthome.library.log.LogType
import com.xiaomi.smarthome.library.log.MiJiaLog
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json

class ConsumablesRepository {
    private val remoteDataSource = ConsumablesRemoteDataSource.getInstance(ConsumablesApi)
    internal val localDataSource = ConsumablesLocalDataSource

    suspend fun fetchConsumables(homeId: Long, ownerId: Long): Flow<Consumables?> {
        // The remote call runs only when the returned flow is collected, because latestNews builds
        // a cold flow.
        val testData = remoteDataSource.latestNews(homeId, ownerId)

        return flow {
            testData.collect {
                emit(it)
            }
        }
    }

    suspend fun readConsumablesCache(homeId: Long): Flow<List<ConsumablesUiState>> {
        return flow {
            val json = localDataSource.getCache(homeId)

            // 将 JSON 变成数据结构
            val cacheList: List<ConsumablesUiState> = try {
                // A null cache is decoded as an empty string, and any decode failure falls to the
                // catch below, which yields an empty list.
                Json.decodeFromString<List<ConsumablesUiState>>(json ?: "").also {
                    try {
                        MiJiaLog.writeLogOnGrey(LogType.MAIN_PAGE, "Consumables", "Repository 读缓存 ${json} " + homeId)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            } catch (e: Exception){
                e.printStackTrace()
                mutableListOf()
            }

            // 返回缓存中的数据
            emit(cacheList)
        }
    }

    /**
     * Returns whatever the try block evaluates to, so the Any result carries no meaning for
     * callers; errors are logged rather than thrown.
     */
    suspend fun saveConsumablesCache(homeId: Long, list: List<ConsumablesUiState>): Any {
        return withContext(Dispatchers.IO) {
            try {
                //数据结构转为 JSON
                val json = Json.encodeToString(list)
                // 写入缓存
                localDataSource.saveCache(homeId, json)
                try {
                    MiJiaLog.writeLogOnGrey(LogType.MAIN_PAGE, "Consumables", "Repository 缓存数据 ${json} " + homeId)
                } catch (e: Throwable) {
                    MiJiaLog.writeLogOnAll("tag", "saveConsumablesCache: " + e.message)
                }
            } catch (e: Throwable) {
                MiJiaLog.writeLogOnAll("tag", "saveConsumablesCache: " + e.message)
            }
        }
    }
}
