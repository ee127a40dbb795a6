/*
 * Keeps a per-model map of product configuration, loaded from an on-disk Parcel cache at
 * construction and refreshed from the server on request. The constructor starts a background load
 * that deletes old-format caches and reads the cache. It then marks the client ready and runs the
 * callbacks queued by isPluginReady. updatePluginConfig chooses between a full refresh and
 * fetching only unknown models, and loadInfoFromServer sends the request, rebuilds or merges the
 * map and rewrites the cache. The getters read the map directly, so before loading finishes they
 * see an empty map and return null or 0.
 */
package com.xiaomi.smarthome.core.plugin;

import androidx.collection.ArrayMap;

import android.content.SharedPreferences;
import android.os.Parcel;
import android.text.TextUtils;
import android.util.Log;

import com.xiaomi.smarthome.api.IPluginConfigClientApi;
import com.xiaomi.smarthome.core.SmartHomeClient;
import com.xiaomi.smarthome.core.entity.net.KeyValuePair;
import com.xiaomi.smarthome.core.entity.net.NetError;
import com.xiaomi.smarthome.core.entity.net.NetRequest;
import com.xiaomi.smarthome.core.entity.net.NetResult;
import com.xiaomi.smarthome.core.network.api.SmartHomeRc4Api;
import com.xiaomi.smarthome.core.server.internal.NetCallback;
import com.xiaomi.smarthome.core.server.internal.plugin.util.FileUtils;
import com.xiaomi.smarthome.core.server.internal.plugin.util.ParcelUtils;
import com.xiaomi.smarthome.core.thread.ThreadUtil;
import com.xiaomi.smarthome.device.api.Callback;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PluginConfigClient implements IPluginConfigClientApi {
    /**
     * Prefix of the per-user preference key holding the last full refresh time in milliseconds;
     * the user's id is appended.
     */
    private static final String KEY_LAST_REQUEST_TIME = "last_request_";
    /**
     * Twelve hours in milliseconds, the minimum gap between full refreshes.
     */
    private static final long MIN_REQUEST_INTERVAL = 43200000;
    /**
     * Name of the Parcel cache file under the app's files directory; it carries no user id, so
     * every account uses the same file.
     */
    private static final String NEW_PLUGIN_CONFIG_CACHE_FILE = "new_miot_plugin_config_cache";
    private static final String NEW_PREFS_NAME = "new_miot_plugin_config_timestamp";
    /**
     * These old-format cache and prefs names are used only to delete leftovers.
     */
    private static final String OLD_CACHE_PLUGIN_LITE_FILE = "miot_plugin_cache_lite_file";
    private static final String OLD_PREFIX_CACHE_FILE = "miot_plugin_cache_";
    private static final String OLD_PREFS_NAME = "miot_plugin_config_timestamp";
    private static final String TAG = "PluginConfigClient";
    /**
     * Callbacks waiting for the first local load; guarded by the list's own monitor and cleared
     * once run.
     */
    private final List<PluginConfigReadyCallback> mReadyCallbackList = new ArrayList<>();
    /**
     * Set once, after the cache read, and never reset.
     */
    private volatile boolean mIsReady = false;
    /**
     * True while a server fetch is in flight; a request made during that time completes its
     * callback without fetching.
     */
    private volatile boolean mIsServerRequesting = false;
    /**
     * Volatile so readers see a whole-map replacement from a full refresh or a cache read. Partial
     * refreshes put into the current map instead, so it must be a concurrent map.
     */
    private volatile Map<String, PluginConfig> mPluginConfigMap = new ConcurrentHashMap<>();
    private SharedPreferences mSharedPrefs = SmartHomeClient.getAppContext().getSharedPreferences(NEW_PREFS_NAME, 0);

    public PluginConfigClient() {
        loadInfoFromLocal();
    }

    public void isPluginReady(PluginConfigReadyCallback readyCallback) {
        if (readyCallback != null) {
            // Once ready, the callback runs without taking the lock.
            if (this.mIsReady) {
                readyCallback.onReady();
                return;
            }
            // Rechecked under the lock because the loader sets mIsReady before taking this lock to
            // run the queue. A callback added here is therefore run by the loader later, or, if
            // the flag has already flipped, run below at once. Duplicates are not queued twice.
            synchronized (this.mReadyCallbackList) {
                if (!this.mIsReady) {
                    if (!this.mReadyCallbackList.contains(readyCallback)) {
                        this.mReadyCallbackList.add(readyCallback);
                    }
                    return;
                }
            }
            // Runs on the caller's thread, outside the lock.
            readyCallback.onReady();
        }
    }

    private void loadInfoFromLocal() {
        // Runs on the IO pool; queued callbacks are invoked on that thread while the list lock is
        // held.
        ThreadUtil.getIoThreadPool().submit(new Runnable() {
            public void run() {
                // Remove caches and prefs left by the old storage format
                String oldPrefixCacheFile = PluginConfigClient.OLD_PREFIX_CACHE_FILE + SmartHomeClient.getAccountClient().getMiId();
                FileUtils.deleteFileOrDir(SmartHomeClient.getAppContext().getFilesDir() + File.separator + oldPrefixCacheFile);
                FileUtils.deleteFileOrDir(SmartHomeClient.getAppContext().getFilesDir() + File.separator + PluginConfigClient.OLD_CACHE_PLUGIN_LITE_FILE);
                SmartHomeClient.getAppContext().getSharedPreferences(PluginConfigClient.OLD_PREFS_NAME, 0).edit().clear().apply();
                // The cache read must finish before mIsReady flips, so ready callbacks already see
                // the cached map.
                PluginConfigClient.this.readPluginConfigCache();
                PluginConfigClient.this.mIsReady = true;
                synchronized (PluginConfigClient.this.mReadyCallbackList) {
                    Log.i("MICO_SUP_MIJIA", "Info: start readCallback!");
                    if (PluginConfigClient.this.mReadyCallbackList.size() > 0) {
                        for (PluginConfigReadyCallback cb : PluginConfigClient.this.mReadyCallbackList) {
                            cb.onReady();
                        }
                        PluginConfigClient.this.mReadyCallbackList.clear();
                    }
                }
            }
        });
    }

    /**
     * Sends one POST whose "data" query holds the models and the six field names that
     * loadInfoFromServer reads back from each item; a JSONException while filling it is swallowed.
     */
    private void getProductConfig(JSONArray models, NetCallback<NetResult, NetError> callback) {
        List<KeyValuePair> allParams = new ArrayList<>();
        JSONObject pd = new JSONObject();
        try {
            pd.put("models", models);
            pd.put("keys", new JSONArray().put("model").put("icon_real").put("pd_id").put("subcategory_id").put("name").put("cate_name"));
        } catch (JSONException e) {
        }
        allParams.add(new KeyValuePair("data", pd.toString()));
        SmartHomeRc4Api.getInstance().sendRequest(new NetRequest.Builder().method("POST").path("/v2/productconfig/single_pull").addQueries(allParams).build(), callback);
    }

    private void loadInfoFromServer(final JSONArray models, final Callback<Void> callback, final boolean isUpdateAll) {
        // The callback only signals completion. It gets onSuccess(null) when a fetch is already
        // running, after success and after failure alike.
        if (this.mIsServerRequesting) {
            if (callback != null) {
                callback.onSuccess(null);
            }
        } else if (SmartHomeClient.getAccountClient().isLoggedIn()) {
            // Set before the work is queued so a concurrent call sees it; each network outcome
            // clears it.
            this.mIsServerRequesting = true;
            ThreadUtil.getIoThreadPool().submit(new Runnable() {
                public void run() {
                    // The user id is read before the request, so the refresh time is stored under
                    // the account that asked, even if the login changes meanwhile.
                    final String userId = SmartHomeClient.getAccountClient().getMiId();
                    PluginConfigClient.this.getProductConfig(models, new NetCallback<NetResult, NetError>() {
                        public void onCache(NetResult netResult) {
                        }

                        public void onSuccess(NetResult netResult) {
                            Log.e(PluginConfigClient.TAG, "loadInfoFromServer success");
                            PluginConfigClient.this.mIsServerRequesting = false;
                            // Only full refreshes reset the twelve-hour timer.
                            if (isUpdateAll) {
                                String lastRequestTimeKey = PluginConfigClient.KEY_LAST_REQUEST_TIME + userId;
                                SharedPreferences.Editor editor = PluginConfigClient.this.mSharedPrefs.edit();
                                editor.putLong(lastRequestTimeKey, System.currentTimeMillis());
                                editor.apply();
                            }
                            String response = netResult.mResponse;
                            if (!TextUtils.isEmpty(response)) {
                                try {
                                    JSONArray jArray = new JSONObject(response).optJSONArray("result");
                                    if (jArray != null && jArray.length() > 0) {
                                        Map<String, PluginConfig> temp = new ConcurrentHashMap<>();
                                        for (int i = 0; i < jArray.length(); i++) {
                                            JSONObject item = jArray.optJSONObject(i);
                                            if (item != null) {
                                                String model = item.optString("model");
                                                String iconReal = item.optString("icon_real");
                                                int pdid = item.optInt("pd_id");
                                                int subCategoryId = item.optInt("subcategory_id");
                                                String name = item.optString("name");
                                                String cate_name = item.optString("cate_name");
                                                // Items without a model are skipped; missing fields
                                                // default to empty strings and 0.
                                                if (!TextUtils.isEmpty(model)) {
                                                    PluginConfig config = new PluginConfig();
                                                    config.realIcon = iconReal;
                                                    config.productId = pdid;
                                                    config.model = model;
                                                    config.subCategoryId = subCategoryId;
                                                    config.name = name;
                                                    config.cate_name = cate_name;
                                                    // A full refresh fills a new map and swaps it in, so
                                                    // models absent from the reply are dropped. A
                                                    // partial refresh merges into the live map one entry
                                                    // at a time.
                                                    if (isUpdateAll) {
                                                        temp.put(model, config);
                                                    } else {
                                                        PluginConfigClient.this.mPluginConfigMap.put(model, config);
                                                    }
                                                }
                                            }
                                        }
                                        // A missing or empty "result" array leaves the map
                                        // untouched, even on a full refresh.
                                        if (isUpdateAll) {
                                            PluginConfigClient.this.mPluginConfigMap = temp;
                                        }
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                // The cache is written whenever the body is non-empty, even if
                                // parsing failed; savePluginConfigCache skips an empty map.
                                PluginConfigClient.this.savePluginConfigCache();
                            }
                            if (callback != null) {
                                callback.onSuccess(null);
                            }
                        }

                        public void onFailure(NetError error) {
                            Log.e(PluginConfigClient.TAG, "loadInfoFromServer failed: " + error.toString());
                            PluginConfigClient.this.mIsServerRequesting = false;
                            if (callback != null) {
                                callback.onSuccess(null);
                            }
                        }
                    });
                }
            });
        }
    }

    public void updatePluginConfig(List<String> models, Callback<Void> callback) {
        if (models == null || models.size() == 0) {
            if (callback != null) {
                callback.onSuccess(null);
            }
        } else if (SmartHomeClient.getAccountClient().isLoggedIn()) {
            JSONArray jArray = new JSONArray();
            // Time since this user's last full refresh. The stored value defaults to 0 when
            // absent, so a first call always does a full refresh.
            long interval = System.currentTimeMillis() - this.mSharedPrefs.getLong(KEY_LAST_REQUEST_TIME + SmartHomeClient.getAccountClient().getMiId(), 0);
            // Full refresh at most every MIN_REQUEST_INTERVAL, otherwise fetch only unknown models
            if (Math.abs(interval) > MIN_REQUEST_INTERVAL) {
                // Math.abs also makes a stored time more than twelve hours in the future count as
                // due. For example, a refresh 13 hours ago sends all models with isUpdateAll true,
                // while one 3 hours ago sends only models missing from the map.
                for (String m : models) {
                    jArray.put(m);
                }
                loadInfoFromServer(jArray, callback, true);
                return;
            }
            for (String m2 : models) {
                if (!this.mPluginConfigMap.containsKey(m2)) {
                    jArray.put(m2);
                }
            }
            // If every model is already known, no request is made and the callback completes at
            // once.
            if (jArray.length() != 0) {
                loadInfoFromServer(jArray, callback, false);
            } else if (callback != null) {
                callback.onSuccess(null);
            }
        } else if (callback != null) {
            callback.onSuccess(null);
        }
    }

    private void readPluginConfigCache() {
        long startTs = System.currentTimeMillis();
        File file = new File(new StringBuilder(String.valueOf(SmartHomeClient.getAppContext().getFilesDir())).append(File.separator).append(NEW_PLUGIN_CONFIG_CACHE_FILE).toString());
        if (file.exists()) {
            Parcel parcel = FileUtils.readParcel(file);
            if (parcel != null) {
                try {
                    Map ret = ParcelUtils.readMap(parcel, PluginConfigClient.class.getClassLoader(), null);
                    if (ret != null) {
                        // ConcurrentHashMap rejects null keys and values, so such entries are
                        // skipped. The map is replaced only when readMap yields a map, and a cast
                        // failure is caught below, so a missing or unreadable cache keeps the
                        // current map.
                        Map<String, PluginConfig> map = new ConcurrentHashMap<>();
                        for (Map.Entry entry : (Set<Map.Entry>) ret.entrySet()) {
                            if (!(entry.getKey() == null || entry.getValue() == null)) {
                                map.put((String) entry.getKey(), (PluginConfig) entry.getValue());
                            }
                        }
                        this.mPluginConfigMap = map;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // Recycled in finally so the Parcel is released on errors too.
                    parcel.recycle();
                }
            }
        }
        long endTs = System.currentTimeMillis();
        Log.d(TAG, "readPluginConfigCache size = " + this.mPluginConfigMap.size());
        Log.d(TAG, "readPluginConfigCache time = " + (endTs - startTs));
    }

    private void savePluginConfigCache() {
        Log.d(TAG, "savePluginConfigCache size = " + this.mPluginConfigMap.size());
        // An empty map is never written, so an existing cache file is kept rather than emptied.
        if (this.mPluginConfigMap.size() > 0) {
            long startTs = System.currentTimeMillis();
            Parcel parcel = null;
            try {
                parcel = Parcel.obtain();
                // The whole map is marshalled into one Parcel, so its byte layout follows
                // PluginConfig's writeToParcel order.
                ParcelUtils.writeMap(parcel, this.mPluginConfigMap, null);
                FileUtils.writeFile(new File(new StringBuilder(String.valueOf(SmartHomeClient.getAppContext().getFilesDir())).append(File.separator).append(NEW_PLUGIN_CONFIG_CACHE_FILE).toString()), parcel.marshall());
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (parcel != null) {
                    parcel.recycle();
                }
            }
            long endTs = System.currentTimeMillis();
            Log.d(TAG, "savePluginConfigCache time = " + (endTs - startTs));
        }
    }

    /**
     * A model counts as supported only once it is in the map, so this returns false until the
     * cache or a refresh has added it.
     */
    public boolean isSupportModel(String model) {
        if (TextUtils.isEmpty(model)) {
            return false;
        }
        return this.mPluginConfigMap.containsKey(model);
    }

    /**
     * This and the getters below share one pattern: an empty model logs and returns null (or 0 for
     * ints), and an unknown model returns the same default without logging.
     */
    public String getRealIcon(String model) {
        if (TextUtils.isEmpty(model)) {
            Log.e(TAG, "getRealIcon fail, model is null");
            return null;
        }
        PluginConfig config = this.mPluginConfigMap.get(model);
        if (config != null) {
            return config.realIcon;
        }
        return null;
    }

    public int getProductId(String model) {
        if (TextUtils.isEmpty(model)) {
            Log.e(TAG, "getProductId fail, model is null");
            return 0;
        }
        PluginConfig config = this.mPluginConfigMap.get(model);
        if (config != null) {
            return config.productId;
        }
        return 0;
    }

    public int getSubCategoryId(String model) {
        if (TextUtils.isEmpty(model)) {
            Log.e(TAG, "getSubCategoryId fail, model is null");
            return 0;
        }
        PluginConfig config = this.mPluginConfigMap.get(model);
        if (config != null) {
            return config.subCategoryId;
        }
        return 0;
    }

    public String getName(String model) {
        if (TextUtils.isEmpty(model)) {
            Log.e(TAG, "getName fail, model is null");
            return null;
        }
        PluginConfig config = this.mPluginConfigMap.get(model);
        if (config != null) {
            return config.name;
        }
        return null;
    }

    public String getCateName(String model) {
        if (TextUtils.isEmpty(model)) {
            Log.e(TAG, "getCateName fail, model is null");
            return null;
        }
        PluginConfig config = this.mPluginConfigMap.get(model);
        if (config != null) {
            return config.cate_name;
        }
        return null;
    }
}
