/*
 * Reads and writes string values in the shared settings DataStore by key name.
 */
package com.xiaomi.smarthome.library.common.util

import android.content.Context
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map

object PreferencesDataStoreManager {
    suspend fun getString(context: Context, key: String): String {
        // Takes one snapshot of the flow; an absent key returns an empty string, so missing and
        // empty values look alike.
        return context.settingsDataStore.data
            .map { preferences ->
                preferences[stringPreferencesKey(key)] ?: ""
            }
            .first()
    }

    suspend fun putString(context: Context, key: String, value: String) {
        // edit applies the change atomically and suspends until it is written.
        context.settingsDataStore.edit { preferences ->
            preferences[stringPreferencesKey(key)] = value
        }
    }

}
