/*
 * Stores and reads one cached string per id in preferences storage, under the key consumables
 * followed by the id; for example, id 42 uses consumables42.
 */
package com.xiaomi.smarthome.miio.consumables

import com.xiaomi.smarthome.library.common.util.PreferencesDataStoreManager
import com.xiaomi.smarthome.utils.AppContext

object ConsumablesLocalDataSource {
    private const val CONSUMABLES = "consumables"
    suspend fun getCache(id: Long): String? {
        return PreferencesDataStoreManager.getString(AppContext.appContext, "${CONSUMABLES}$id")
    }

    suspend fun saveCache(id: Long, value: String) {
        PreferencesDataStoreManager.putString(AppContext.appContext, "${CONSUMABLES}$id", value)
    }
}
