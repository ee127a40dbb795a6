/*
 * Keeps the camera and doorbell model lists that the app configuration marks as supported. The
 * lists are fetched from an app-config HTTP endpoint and stored as JSON text in shared settings.
 * loadMissCameraConfig fetches at most once per ten minutes and one request at a time, replacing
 * both the in-memory lists and their stored copies. The getters fall back to the stored JSON while
 * the in-memory lists are empty, so lookups work before any fetch. isMissSupported and the
 * doorbell pdid query then match a model and firmware against those entries, all held in one
 * process-wide singleton.
 */
package com.xiaomi.smarthome.camera.panel.config;

import android.text.TextUtils;

import app.sylanor.AVHostHolder;
import app.sylanor.AVLog;
import app.sylanor.base.util.ArrayUtils;

import com.xiaomi.smarthome.core.network.api.HostUtil;
import com.xiaomi.smarthome.device.api.Callback;
import com.xiaomi.smarthome.device.api.Parser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONObject;

public class MissCameraConfigManager {
    /**
     * Selectors for isMissSupported: camera list only, doorbell list only, or, for any other
     * value, both lists with camera entries searched first.
     */
    public static final int MISS_SUPPORTED_TYPE_ALL = 0;
    public static final int MISS_SUPPORTED_TYPE_CAMERA = 1;
    public static final int MISS_SUPPORTED_TYPE_DOORBELL = 2;
    private static final String TAG = "MissCameraConfigManager";
    public static final String KEY_MISS_CONFIG = "key_miss_config";
    public static final String KEY_SUPPORT_LIST = "support_list";// 普通列表
    public static final String KEY_DOORBELL_SUPPORT_LIST = "doorbell_support_list_V2";// 门铃列表
    public static final String KEY_IDM_SUPPORT = "idm_support_V2";
    public static final String KEY_IDM_SUPPORT_LIST = "idm_support_list";
    /**
     * Ten minutes in milliseconds (10 * 60 * 1000 = 600000), the shortest gap allowed between two
     * fetches once a fetch has been stamped.
     */
    private static final int MIN_UPDATE_TIME = 10 * 60 * 1000;
    /**
     * Panel type values compared against mPanelType. Unlike the other constants these are instance
     * fields, and mPanelType starts as TYPE_XIAOAI.
     */
    int TYPE_XIAOAI = 1;
    int TYPE_TV = 3;
    private static volatile MissCameraConfigManager sInstance = null; // 单例
    private List<MissCameraConfigInfo> missCameraConfigInfoList = new ArrayList<>();
    private List<MissCameraConfigInfo> missDoorbellConfigInfoList = new ArrayList<>();
    /**
     * Model names read lazily from the stored idm list by isIdmCamera. Names are only added there,
     * and the set is cleared when a fetch finds no support list.
     */
    public Set<String> mIdmSupportList = new HashSet<>();
    public boolean mLoadSuccess = false;
    private int mPanelType = TYPE_XIAOAI;
    /**
     * Set while an HTTP fetch is in flight, so other calls return at once instead of starting a
     * second request.
     */
    private AtomicBoolean mSynchronizing = new AtomicBoolean(false);
    /**
     * Time of the last fetch whose onSuccess reached its end. It starts at zero, so the first load
     * is never throttled.
     */
    private long mSavedTs = 0L;

    private MissCameraConfigManager() {
    }

    /**
     * @throws Exception 参数
     */
    public static int compareVersion(String version1, String version2) throws Exception {
        // Compares dotted versions segment by segment: a longer segment counts as larger, and
        // equal-length segments compare as strings. Digit-only segments without leading zeros
        // therefore order numerically without parsing. For "1.10" vs "1.9" the second segments
        // differ in length by one, giving 1. When every shared segment matches, the segment count
        // decides: "1.2" vs "1.2.0" gives 2 - 3 = -1. Only the sign of the result matters, and
        // null input throws.
        if (version1 == null || version2 == null) {
            throw new Exception("compareVersion error:illegal params.");
        }
        String[] versionArr1 = version1.split("\\.");
        String[] versionArr2 = version2.split("\\.");
        int idx = 0;
        int minLength = Math.min(versionArr1.length, versionArr2.length);
        int diff = 0;
        // The assignments inside the condition leave in diff the first nonzero length or string
        // difference, which is also what ends the loop.
        while (idx < minLength
                && (diff = versionArr1[idx].length() - versionArr2[idx].length()) == 0
                && (diff = versionArr1[idx].compareTo(versionArr2[idx])) == 0) {
            ++idx;
        }
        diff = (diff != 0) ? diff : versionArr1.length - versionArr2.length;
        return diff;
    }

    /**
     * Double-checked locking; the volatile field makes the fully built instance visible to other
     * threads.
     */
    public static MissCameraConfigManager getInstance() {
        if (sInstance == null) {
            synchronized (MissCameraConfigManager.class) {
                if (sInstance == null) {
                    sInstance = new MissCameraConfigManager();
                }
            }
        }

        return sInstance;
    }

    /**
     * Returns a positive value when sourceVersion counts as newer than the requirement. It returns
     * 0 when either version is empty, or, for other models, lacks an underscore, and -1 when
     * parsing fails. Versions are read as a dotted part, an underscore, then a suffix.
     */
    public int compareDeviceMinorVersionV3(String model, String sourceVersion, String targetVersion) {
        AVLog.debug(TAG, "sourceVersion:" + sourceVersion + " targetVersion:" + targetVersion);
        if (TextUtils.isEmpty(sourceVersion) || TextUtils.isEmpty(targetVersion)) {
            return 0;
        }
        try {
            int result;
            // For these two models targetVersion is ignored and only the source's last underscore
            // segment counts. For example, "3.5.1_0412" ends in "0412": four digits, 412 >= 400,
            // so 1. "3.5.1_0399" and "3.5.1_41" both give -1.
            if (!TextUtils.isEmpty(model) && (TextUtils.equals(model, "chuangmi.camera.ipc009") ||
                    TextUtils.equals(model, "chuangmi.camera.ipc019"))) {
                // these models are supported when the last "_" segment is a 4-digit number >= 400
                String[] min = sourceVersion.split("[_]");
                if (min.length < 2) {
                    return -1;
                }
                String engine = min[min.length - 1];
                if (engine.length() != 4) {
                    return -1;
                }
                try {
                    int engineInt = Integer.parseInt(engine);
                    if (engineInt >= 400) {
                        return 1;
                    }
                } catch (Exception exception) {
                    return -1;
                }
                return -1;
            } else {
                // For other models the dotted parts decide first via compareVersion, and only then
                // are the suffixes compared as plain strings, so "2.1_0100" vs "2.1_0200" is
                // negative. A source such as "2.1_" splits to a single element, and the resulting
                // index error is caught below as -1.
                if (!sourceVersion.contains("_") || !targetVersion.contains("_")) {
                    return 0;
                }
                String[] min = sourceVersion.split("_");
                String[] in = targetVersion.split("_");
                result = compareVersion(min[0], in[0]);
                if (result != 0) {
                    return result;
                }
                result = min[1].compareTo(in[1]);
            }
            return result;
        } catch (Exception e) {
            AVLog.error(TAG, "compareDeviceMinorVersionV3 Exception:" + e.getLocalizedMessage());
        }
        return -1;
    }

    /**
     * Stored by setIdmSupprted as the text "1" or "0"; any other stored value reads as false.
     */
    public boolean getIdmSupported() {
        return TextUtils.equals("1", SharePrefsManager.getSettingString(KEY_MISS_CONFIG, KEY_IDM_SUPPORT, "0"));
    }

    /**
     * Falls back to the stored JSON only while the in-memory list is empty. If the stored text
     * does not parse, the list keeps its old contents, and a non-null list is still returned.
     */
    public List<MissCameraConfigInfo> getMissCameraConfigInfoList() {
        if (this.missCameraConfigInfoList == null || this.missCameraConfigInfoList.size() == 0) {
            try {
                String supportList = SharePrefsManager.getSettingString(KEY_MISS_CONFIG, KEY_SUPPORT_LIST, "");
                this.missCameraConfigInfoList = MissCameraConfigInfo.parse(new JSONArray(supportList), false);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        if (this.missCameraConfigInfoList == null) {
            this.missCameraConfigInfoList = new ArrayList<>();
        }
        return this.missCameraConfigInfoList;
    }

    /**
     * Same lazy fallback as the camera list, but it reads the doorbell settings key and parses
     * with the doorbell flag set.
     */
    public List<MissCameraConfigInfo> getMissDoorbellConfigInfoList() {
        if (this.missDoorbellConfigInfoList == null || this.missDoorbellConfigInfoList.size() == 0) {
            try {
                String supportDoorbellList = SharePrefsManager.getSettingString(KEY_MISS_CONFIG, KEY_DOORBELL_SUPPORT_LIST, "");
                this.missDoorbellConfigInfoList = MissCameraConfigInfo.parse(new JSONArray(supportDoorbellList), true);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        if (this.missDoorbellConfigInfoList == null) {
            this.missDoorbellConfigInfoList = new ArrayList<>();
        }
        return this.missDoorbellConfigInfoList;
    }

    public int getPanelType() {
        return mPanelType;
    }

    /**
     * Answers from memory once a fetch has found content; otherwise it triggers a load first. Both
     * load callbacks report success, so the caller always gets whatever list is available, at
     * least the locally known pdids. A null callback returns without doing anything.
     */
    public void getSupportDoorbellPdids(final Callback<ArrayList<Integer>> callback) {
        if (callback == null) {
            AVLog.logAll(TAG, "pdids: callback is null");
            return;
        }
        if (mLoadSuccess) {
            AVLog.logAll(TAG, "pdids: has loaded");
            callback.onSuccess(getSupportDoorbellPdids());
        } else {
            loadMissCameraConfig(new Callback() {
                @Override
                public void onSuccess(Object result) {
                    AVLog.logAll(TAG, "pdids: onSuccess");
                    callback.onSuccess(getSupportDoorbellPdids());
                }

                @Override
                public void onFailure(int errCode, String errStr) {
                    AVLog.logAll(TAG, "pdids: onFailure:" + errStr);
                    callback.onSuccess(getSupportDoorbellPdids());
                }
            });
        }
    }

    /**
     * Fills the set from the stored JSON array only while it is empty, then checks for an exact
     * model name. A stored value that fails to parse makes the answer false.
     */
    public boolean isIdmCamera(String model) {
        if (mIdmSupportList == null || mIdmSupportList.size() == 0) {
            try {
                String supportList = SharePrefsManager.getSettingString(KEY_MISS_CONFIG, KEY_IDM_SUPPORT_LIST, "");
                JSONArray array = new JSONArray(supportList);
                if (array != null && array.length() > 0) {
                    for (int i = 0; i < array.length(); i++) {
                        String obj = array.getString(i);
                        mIdmSupportList.add(obj);
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return mIdmSupportList.contains(model);
    }

    /**
     * Returns the first matching entry in list order, or null. An entry matches when its models
     * contain this exact model and it either has no minimum firmware or
     * compareDeviceMinorVersionV3 reports fw as strictly newer. An equal or empty fw gives 0 and
     * so does not match. With MISS_SUPPORTED_TYPE_ALL a camera entry wins over a doorbell entry.
     */
    public MissCameraConfigInfo isMissSupported(String model, String fw, int type) {
        if (TextUtils.isEmpty(model)) {
            return null;
        }

        // A fresh list, so the search reads the cached lists without changing them.
        List<MissCameraConfigInfo> rsltList = new ArrayList<MissCameraConfigInfo>();

        if (type == MISS_SUPPORTED_TYPE_CAMERA) {
            if (this.missCameraConfigInfoList == null || this.missCameraConfigInfoList.size() == 0) {
                this.missCameraConfigInfoList = getMissCameraConfigInfoList();
            }

            rsltList.addAll(this.missCameraConfigInfoList);
        } else if (type == MISS_SUPPORTED_TYPE_DOORBELL) {
            if (this.missDoorbellConfigInfoList == null || this.missDoorbellConfigInfoList.size() == 0) {
                this.missDoorbellConfigInfoList = getMissDoorbellConfigInfoList();
            }

            rsltList.addAll(this.missDoorbellConfigInfoList);
        } else {
            if (this.missCameraConfigInfoList == null || this.missCameraConfigInfoList.size() == 0) {
                this.missCameraConfigInfoList = getMissCameraConfigInfoList();
            }

            rsltList.addAll(this.missCameraConfigInfoList);

            if (this.missDoorbellConfigInfoList == null || this.missDoorbellConfigInfoList.size() == 0) {
                this.missDoorbellConfigInfoList = getMissDoorbellConfigInfoList();
            }

            rsltList.addAll(this.missDoorbellConfigInfoList);
        }

        if (rsltList.size() == 0) {
            return null;
        }
        for (MissCameraConfigInfo missCameraConfigInfo : rsltList) {
            if (missCameraConfigInfo.models != null) {
                String[] modelArr = missCameraConfigInfo.models.toArray(new String[0]);
                boolean isContain = ArrayUtils.contains(modelArr, model);
                if (isContain) {
                    if (TextUtils.isEmpty(missCameraConfigInfo.min_fw_version)) {
                        return missCameraConfigInfo;
                    } else {
                        if (compareDeviceMinorVersionV3(model, fw, missCameraConfigInfo.min_fw_version) > 0) {
                            return missCameraConfigInfo;
                        }
                    }
                }
            }
        }
        return null;
    }

    public boolean isPanelTV() {
        return mPanelType == TYPE_TV;
    }

    /**
     * Reads only the in-memory camera list, without the stored-JSON fallback, so it answers false
     * until a fetch or a getter has filled that list. turn_head must equal 1.
     */
    public boolean isSupportTurnHead(String model) {
        if (TextUtils.isEmpty(model)) {
            return false;
        }
        if (this.missCameraConfigInfoList == null || this.missCameraConfigInfoList.size() == 0) {
            return false;
        }
        for (MissCameraConfigInfo missCameraConfigInfo : this.missCameraConfigInfoList) {
            if (missCameraConfigInfo.models != null) {
                String[] modelArr = missCameraConfigInfo.models.toArray(new String[0]);
                boolean isContain = ArrayUtils.contains(modelArr, model);
                if (isContain && missCameraConfigInfo.turn_head == 1) {
                    return true;
                }
            }
        }
        return false;
    }

    public void loadMissCameraConfig() {
        loadMissCameraConfig(null);
    }

    public void setIdmSupprted(boolean supported) {
        SharePrefsManager.setSettingString(KEY_MISS_CONFIG, KEY_IDM_SUPPORT, supported?"1":"0");
    }

    /**
     * Switching to the TV type also initialises the panel model manager for TV; other types only
     * store the value.
     */
    public void setPanelType(int panelType) {
        mPanelType = panelType;
        if (isPanelTV()) {
            PanelDeviceModelManager.getInstance().initForTV();
        }
    }

    /**
     * Every exit reports onSuccess(null), whether the call was throttled, already busy, empty,
     * failed or succeeded, so callers read the lists afterwards. The throttle uses the absolute
     * time gap, so a clock moved back by less than ten minutes also skips the fetch.
     */
    public void loadMissCameraConfig(final Callback callback) {
        AVLog.debug(TAG, "loadMissCameraConfig");
        if (Math.abs(System.currentTimeMillis() - mSavedTs) < MIN_UPDATE_TIME) {
            AVLog.logAll(TAG, "< load time");
            if (callback != null) {
                callback.onSuccess(null);
            }
            return;
        }

        // getAndSet claims the in-flight flag atomically. Every path that ends the request clears
        // it again, or every later load would return early.
        if (this.mSynchronizing.getAndSet(true)) {
            AVLog.logAll(TAG, "requesting");
            if (callback != null) {
                callback.onSuccess(null);
            }
            return;
        }

        Map<String, String> params = new HashMap<>();
        JSONObject json = new JSONObject();
        try {
            // Fixed request body naming the config and its version; the whole object is sent as
            // one JSON string in the data parameter.
            json.put("lang", "zh_CN");
            json.put("name", "miss_camera_support_config");
            json.put("version", "6");
        } catch (Exception ex) {
            this.mSynchronizing.set(false);
            AVLog.logAll(TAG, "json exception");
            if (callback != null) {
                callback.onSuccess(null);
            }
            return;
        }
        params.put("data", json.toString());

        AVLog.debug(TAG, "loadMissCameraConfig start");
        // A GET to the host built by HostUtil, with the response parsed by the default parser.
        AVHostHolder.getHost().callHttpApi("MODEL", HostUtil.buildHost() + "/app/service/getappconfig", "GET", params, new Callback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {
                try {
                    if (result != null && !result.isNull("result")) {
                        JSONObject mObj = result.optJSONObject("result");
                        if (mObj.isNull("content")) {
                            // When content is missing, or the whole result is, the method returns
                            // before mSavedTs is updated, so the throttle does not apply and the
                            // next call fetches again.
                            MissCameraConfigManager.this.mSynchronizing.set(false);
                            AVLog.logAll(TAG, "content is null");
                            if (callback != null) {
                                callback.onSuccess(null);
                            }
                            return;
                        }

                        // Set as soon as content exists, and nothing in this class resets it, so
                        // from then on getSupportDoorbellPdids(callback) answers without loading.
                        mLoadSuccess = true;
                        Object contentObj = mObj.get("content");
                        JSONObject content = null;
                        // Content may arrive as a nested object or as JSON text; both become a
                        // JSONObject here.
                        if (contentObj instanceof JSONObject) {
                            content = (JSONObject) contentObj;
                        } else if (contentObj instanceof String) {
                            content = new JSONObject((String) contentObj);
                        }

                        // A present support list replaces the in-memory camera entries, and its
                        // raw JSON is stored for the getters' fallback. An absent or non-array
                        // list clears those entries and the idm model set and blanks their stored
                        // values.
                        if (!content.isNull(KEY_SUPPORT_LIST)) {
                            JSONArray array = content.optJSONArray(KEY_SUPPORT_LIST);
                            if (array != null) {
                                MissCameraConfigManager.this.missCameraConfigInfoList = MissCameraConfigInfo.parse(array, false);
                                SharePrefsManager.setSettingString(KEY_MISS_CONFIG, KEY_SUPPORT_LIST, array.toString());

                                if (mIdmSupportList != null && mIdmSupportList.size() > 0) {
                                    SharePrefsManager.setSettingString(KEY_MISS_CONFIG, KEY_IDM_SUPPORT_LIST, mIdmSupportList.toString());
                                }
                            } else {
                                MissCameraConfigManager.this.missCameraConfigInfoList.clear();
                                mIdmSupportList.clear();
                                SharePrefsManager.setSettingString(KEY_MISS_CONFIG, KEY_SUPPORT_LIST, "");
                                SharePrefsManager.setSettingString(KEY_MISS_CONFIG, KEY_IDM_SUPPORT_LIST, "");
                            }
                        } else {
                            MissCameraConfigManager.this.missCameraConfigInfoList.clear();
                            mIdmSupportList.clear();
                            SharePrefsManager.setSettingString(KEY_MISS_CONFIG, KEY_SUPPORT_LIST, "");
                            SharePrefsManager.setSettingString(KEY_MISS_CONFIG, KEY_IDM_SUPPORT_LIST, "");
                        }

                        // The response key doorbell_support_list is stored under
                        // KEY_DOORBELL_SUPPORT_LIST, which is the key the doorbell getter reads
                        // back.
                        if (!content.isNull("doorbell_support_list")) {
                            JSONArray array = content.optJSONArray("doorbell_support_list");
                            if (array != null) {
                                MissCameraConfigManager.this.missDoorbellConfigInfoList = MissCameraConfigInfo.parse(array, true);
                                SharePrefsManager.setSettingString(KEY_MISS_CONFIG, KEY_DOORBELL_SUPPORT_LIST, array.toString());
                            } else {
                                MissCameraConfigManager.this.missDoorbellConfigInfoList.clear();
                                SharePrefsManager.setSettingString(KEY_MISS_CONFIG, KEY_DOORBELL_SUPPORT_LIST, "");
                            }
                        } else {
                            MissCameraConfigManager.this.missDoorbellConfigInfoList.clear();
                            SharePrefsManager.setSettingString(KEY_MISS_CONFIG, KEY_DOORBELL_SUPPORT_LIST, "");
                        }

                        AVLog.logAll(TAG, "success");
                        if (callback != null) {
                            callback.onSuccess(null);
                        }

                    } else {
                        MissCameraConfigManager.this.mSynchronizing.set(false);
                        AVLog.logAll(TAG, "result is null");
                        if (callback != null) {
                            callback.onSuccess(null);
                        }
                        return;
                    }
                } catch (Exception ex) {
                    // After a parse error the flag is cleared and control falls through to the
                    // end, which also stamps mSavedTs, so the next fetch waits ten minutes.
                    AVLog.logAll(TAG, "exce:" + ex);
                    MissCameraConfigManager.this.mSynchronizing.set(false);
                    ex.printStackTrace();
                    if (callback != null) {
                        callback.onSuccess(null);
                    }
                }

                // Reached after a full parse or a caught parse error; the timestamp starts the
                // ten-minute throttle.
                MissCameraConfigManager.this.mSynchronizing.set(false);
                MissCameraConfigManager.this.mSavedTs = System.currentTimeMillis();
            }

            @Override
            public void onFailure(int errCode, String errStr) {
                // A transport failure clears the flag without stamping mSavedTs, so a retry is not
                // throttled.
                MissCameraConfigManager.this.mSynchronizing.set(false);
                AVLog.logAll(TAG, "onFailure:" + errStr);
                if (callback != null) {
                    callback.onSuccess(null);
                }
            }
        }, Parser.DEFAULT_PARSER);
    }

    /**
     * Collects the pdids of every doorbell entry, then appends the locally known ones from
     * PanelDeviceModelManager, keeping duplicates. When the in-memory doorbell list is empty it
     * uses the stored-JSON fallback.
     */
    private ArrayList<Integer> getSupportDoorbellPdids() {
        ArrayList<Integer> rsltList = new ArrayList<>();

        if (this.missDoorbellConfigInfoList == null || this.missDoorbellConfigInfoList.size() == 0) {
            this.missDoorbellConfigInfoList = getMissDoorbellConfigInfoList();
        }

        for (MissCameraConfigInfo info : this.missDoorbellConfigInfoList) {
            if (info.pdids != null) {
                rsltList.addAll(info.pdids);
            }
        }
        rsltList.addAll(PanelDeviceModelManager.getInstance().getLocalSupportDoorbellPdids());

        return rsltList;
    }
}
