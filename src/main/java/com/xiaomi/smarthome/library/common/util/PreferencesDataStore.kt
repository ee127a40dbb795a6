/*
 * Declares a Preferences DataStore named mijia_app_settings as a Context extension; the top-level
 * delegate builds it once, so every Context shares one store.
 */
@file:JvmName("PreferencesDataStoreManagerKt")

package com.xiaomi.smarthome.library.common.util

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.preferencesDataStore

val Context.settingsDataStore: DataStore<Preferences> by preferencesDataStore(
    name = "mijia_app_settings"
)
