/*
 * Holds a remote flag and a set of account IDs that decide whether TV cloud checking applies, and
 * keeps them current from a server config. init parses a JSON copy cached in shared preferences
 * and asks the server only when no copy is cached. loadConfig sends a GET whose response handler
 * caches the content string and parses it into the public fields. An AtomicBoolean stops
 * overlapping requests, and a saved timestamp limits refreshes to one per ten minutes after a
 * processed response. isCheckTvCloud reads the fields and answers false outside mainland China
 * servers.
 */
package com.xiaomi.smarthome.config;

import android.content.Context;
import android.text.TextUtils;

import com.xiaomi.smarthome.core.SmartHomeClient;
import com.xiaomi.smarthome.core.network.api.HostUtil;
import com.xiaomi.smarthome.core.server.ServerBeanUtil;
import com.xiaomi.smarthome.library.common.util.SharePrefsManager;
import com.xiaomi.smarthome.library.http.HttpApi;
import com.xiaomi.smarthome.library.http.Request;
import com.xiaomi.smarthome.library.http.async.AsyncHandler;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 检查云授权账号
 */
public class TvCheckCloudConfigManager {
    /**
     * Defaults to true, so checking stays on for mainland servers until a parsed config with
     * "check_tv_cloud" says otherwise.
     */
    public boolean mCheckTvCloud = true;

    /**
     * The whole set is replaced only when the config has "check_uids"; a config without that key
     * leaves the earlier entries in place.
     */
    public Set<String> mCheckUids = new HashSet<>();
    public static final String KEY_TV_CONFIG = "key_tv_config";

    public static final String KEY_CONTENT = "tv_cloud_content";
    /**
     * 10 * 60 * 1000 = 600000 ms, the gap loadConfig enforces after the last processed response.
     */
    private static final int MIN_UPDATE_TIME = 10 * 60 * 1000;
    private AtomicBoolean mSynchronizing = new AtomicBoolean(false);
    /**
     * Zero until a response is processed, so the first loadConfig call passes the throttle check.
     */
    private long mSavedTs = 0;

    private volatile static TvCheckCloudConfigManager sInstance;
    private Context context;

    /**
     * Double-checked locking; because sInstance is volatile, a thread that sees it non-null also
     * sees a fully built object.
     */
    public static TvCheckCloudConfigManager getInstance() {
        if (sInstance == null) {
            synchronized (TvCheckCloudConfigManager.class) {
                if (sInstance == null) {
                    sInstance = new TvCheckCloudConfigManager();
                }
            }
        }
        return sInstance;
    }

    private TvCheckCloudConfigManager() {
    }

    /**
     * The request JSON is serialized and URL-encoded as UTF-8 into the single "data" query
     * parameter on the host from HostUtil.
     */
    private String buildUrl(JSONObject configRequestData) throws UnsupportedEncodingException {
        String baseUrl = HostUtil.buildHost() + "/app/service/getappconfig";
        String url = baseUrl + "?data=" + URLEncoder.encode(configRequestData.toString(), "UTF-8");
        return url;
    }

    /**
     * A missing or JSON-null key leaves its field unchanged. Exceptions are printed and swallowed,
     * so a half-applied config can remain.
     */
    private void parseContent(JSONObject jsonobj) {
        try {
            if (!jsonobj.isNull("check_tv_cloud")) {
                mCheckTvCloud = jsonobj.optBoolean("check_tv_cloud");
            }
            if (!jsonobj.isNull("check_uids")) {
                mCheckUids.clear();
                JSONArray jsonArray = jsonobj.optJSONArray("check_uids");
                for (int index = 0; index < jsonArray.length(); index++) {
                    String pkgName = jsonArray.optString(index);
                    mCheckUids.add(pkgName);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Stores the application context so the response handler can write preferences later; a null
     * context makes this a no-op. A cached string is used in place of a request, so a cached
     * config is not refreshed here.
     */
    public void init(Context context) {
        if (context != null) {
            this.context = context.getApplicationContext();
            try {
                String content = SharePrefsManager.getSettingString(context, KEY_TV_CONFIG, KEY_CONTENT, "");
                if (TextUtils.isEmpty(content)) {
                    loadConfig();
                } else {
                    JSONObject jsonobj = new JSONObject(content);
                    parseContent(jsonobj);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    public boolean isCheckTvCloud() {
        // Checking applies only on mainland China servers. There it is on when the global flag is
        // set or when the current account's getMiId value is in mCheckUids.
        if (ServerBeanUtil.isChinaMainLand(SmartHomeClient.getCurrentServer())) {
            return mCheckTvCloud || mCheckUids.contains(SmartHomeClient.getAccountClient().getMiId());
        }
        return false;
    }

    /**
     * Clears mSynchronizing on every callback path, so a later loadConfig can send again.
     */
    private AsyncHandler asyncHandler = new AsyncHandler() {
        @Override
        public void onSuccess(Object result, Response response) {
            mSynchronizing.set(false);
        }

        @Override
        public void onFailure(com.xiaomi.smarthome.library.http.Error error, Exception e, Response response) {
            mSynchronizing.set(false);
        }

        // Expects a body whose "result" object holds "content" as either a JSON object or a JSON
        // string. The content is cached under KEY_TV_CONFIG/KEY_CONTENT before parsing, so the
        // next init can reuse it.
        @Override
        public void processResponse(Response response) {
            try {
                String body = response.body().string();
                JSONObject bodyObj = new JSONObject(body);
                if (bodyObj.isNull("result")) {
                    mSynchronizing.set(false);
                    return;
                }
                JSONObject resultObj = bodyObj.optJSONObject("result");
                if (resultObj.isNull("content")) {
                    mSynchronizing.set(false);
                    return;
                }
                JSONObject obj = null;
                Object object = resultObj.get("content");
                if (object instanceof JSONObject) {
                    obj = (JSONObject) object;
                } else if (object instanceof String) {
                    obj = new JSONObject((String) object);
                }
                if (context != null) {
                    SharePrefsManager.setSettingString(context, KEY_TV_CONFIG, KEY_CONTENT, obj.toString());
                }
                parseContent(obj);
            } catch (Exception e) {
                mSynchronizing.set(false);
                e.printStackTrace();
            }
            mSynchronizing.set(false);
            // Set even when parsing threw, so any processed response starts the ten-minute
            // throttle.
            mSavedTs = System.currentTimeMillis();
        }

        @Override
        public void processFailure(Call call, IOException e) {
            mSynchronizing.set(false);
        }
    };

    /**
     * Returns silently within ten minutes of the last processed response, or while a request is in
     * flight. The absolute difference also throttles when the clock has moved back by less than
     * ten minutes. getAndSet claims the flag atomically, so two concurrent callers cannot both
     * send.
     */
    public void loadConfig() {
        if (Math.abs(System.currentTimeMillis() - mSavedTs) < MIN_UPDATE_TIME) {
            return;
        }
        if (mSynchronizing.getAndSet(true))
            return;
        JSONObject data = new JSONObject();
        try {
            data.put("lang", "zh_CN");
            data.put("name", "tv_check_cloud_config");
            data.put("version", "1");
        } catch (Exception e) {
            mSynchronizing.set(false);
        }

        String url = "";
        try {
            url = buildUrl(data);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        if (TextUtils.isEmpty(url)) {
            return;
        }
        // The request is asynchronous; its outcome arrives only through asyncHandler.
        Request request = new Request.Builder().method("GET").url(url).build();
        HttpApi.sendRequestDefault(request, asyncHandler);
    }
}
