/*
 * Serves the TV's AIDL interface to other apps, including scene listing and running, doorbell
 * window control, and the list of doorbell-capable pdids. Failures reach the caller as a `Bundle`
 * with `error_code` and `error_msg`: 102 not logged in, 103 unexpected exception, 104 scene
 * request failed, 105 data not ready. Only the doorbell pdid query runs on the class's own thread
 * pool; the other methods work on the calling binder thread or through asynchronous helpers.
 */
package com.xiaomi.smarthome.tv;

import android.os.Bundle;
import android.os.RemoteException;
import android.util.Log;

import com.xiaomi.smarthome.camera.doorbell.DoorbellFloatWindowManager;
import com.xiaomi.smarthome.camera.panel.external.CameraPanelExternal;
import com.xiaomi.smarthome.core.MainDataManager;
import com.xiaomi.smarthome.core.SmartHomeClient;
import com.xiaomi.smarthome.device.api.Callback;
import com.xiaomi.smarthome.frame.AsyncCallback;
import com.xiaomi.smarthome.stat.STAT;
import com.xiaomi.smarthome.tv.core.helper.IotHelper;
import com.xiaomi.smarthome.tv.core.login.AccountHelper;
import com.xiaomi.smarthome.tv.core.room.CurrentRoomHelper;
import com.xiaomi.smarthome.tv.model.SceneForUI;
import com.xiaomi.smarthome.tv.scene.SceneDataUtil;
import com.xiaomi.smarthome.tv.utils.RefreshHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

public class TVServiceManager extends ISmartHomeTvService.Stub {

    private static final String TAG = "TVServiceManager";
    /**
     * Pool for `getSupportDoorbellPdids`, created once per binder object.
     */
    private ThreadPoolExecutor mExecutor;
    private static final int MAX_QUEUE = 256;
    private static final int CORE_POOL_SIZE = 1;
    private static final int MAX_POOL_SIZE = 5;
    private static final int KEEPALIVE_TIME = 90;

    public TVServiceManager() {
        //初始化线程池
        BlockingQueue<Runnable> poolQueue = new ArrayBlockingQueue<Runnable>(MAX_QUEUE);
        // One core thread and at most five. Extra threads start only when the 256-slot queue is
        // full, and idle extra threads end after 90 ms. With five busy threads and a full queue,
        // `execute` throws `RejectedExecutionException`.
        mExecutor = new ThreadPoolExecutor(CORE_POOL_SIZE,
                MAX_POOL_SIZE, KEEPALIVE_TIME,
                TimeUnit.MILLISECONDS, poolQueue);
    }

    @Override
    public int getSupportApiLevel() throws RemoteException {
        // Interface level reported to clients, currently 1.
        return 1;
    }

    @Override
    public void getSceneList(ISmartHomeTvCallback callback) throws RemoteException {
        Log.d(TAG, "getSceneList: ");
        // The login check comes first, so a logged-out caller gets 102 even when no data is
        // loaded.
        if (!AccountHelper.isLogin()) {
            if (callback != null) {
                Bundle bundle = new Bundle();
                bundle.putInt("error_code", 102);
                bundle.putString("error_msg", "not login");
                callback.onFailure(bundle);
            }
            return;
        }
        // With no data loaded yet, this call starts a full refresh and reports 105 at once. The
        // caller must ask again later.
        if (IotHelper.sData == null) {
            RefreshHelper.getInstance().refreshAllData();
            if (callback != null) {
                Bundle bundle = new Bundle();
                bundle.putInt("error_code", 105);
                bundle.putString("error_msg", "data not ready");
                callback.onFailure(bundle);
            }
            return;
        }
        try {
            Bundle bundle = new Bundle();
            // Clients read these keys by their exact spelling, including `hoom_name` and
            // `hoom_id`.
            bundle.putString("hoom_name", SmartHomeClient.getHomeManger().getCurrentHomeName());
            bundle.putString("hoom_id", SmartHomeClient.getHomeManger().getCurrentHomeId());
            bundle.putString("room_name", CurrentRoomHelper.getCurrentRoomName());
            bundle.putString("room_id", CurrentRoomHelper.getCurrentRoomId());
            List<SceneForUI> sceneForUIList = SceneDataUtil.getInstance().getSceneListForControl();
            JSONArray array = new JSONArray();
            // Each scene becomes one JSON object with `icon_type`, `name`, `id` and `type`. The
            // whole array is sent as a single string under `scene_list`.
            for (SceneForUI sceneForUI : sceneForUIList) {
                JSONObject obj = new JSONObject().put("icon_type", sceneForUI.getIconType())
                        .put("name", sceneForUI.getName()).put("id", sceneForUI.getId())
                        .put("type", sceneForUI.getType());
                array.put(obj);
            }
            bundle.putString("scene_list", array.toString());
            if (callback != null) {
                callback.onSuccess(bundle);
            }
            //检查刷新
            MainDataManager.getInstance().checkSceneData();
        } catch (Exception e) {
            e.printStackTrace();
            if (callback != null) {
                Bundle bundle = new Bundle();
                bundle.putInt("error_code", 103);
                bundle.putString("error_msg", "other exception");
                callback.onFailure(bundle);
            }
        }
    }

    @Override
    public void excuteScene(long sceneId, int type, ISmartHomeTvCallback callback) throws RemoteException {
        // Runs the scene asynchronously after a login check, reporting 104 on failure or a null
        // bundle on success.
        Log.d(TAG, "excuteScene: id = " + sceneId + "   &&type = " + type);
        if (!AccountHelper.isLogin()) {
            if (callback != null) {
                Bundle bundle = new Bundle();
                bundle.putInt("error_code", 102);
                bundle.putString("error_msg", "not login");
                callback.onFailure(bundle);
            }
            return;
        }

        // Records a statistics event for this scene id, with `control_center` as the source.
        STAT.mjtv.tv_excute_scene(sceneId + "", "control_center", 1);
        MainDataManager.getInstance().excuteSceneNew(SmartHomeClient.getAppContext(), sceneId, type, new AsyncCallback<Boolean, com.xiaomi.smarthome.frame.Error>() {
            @Override
            public void onFailure(com.xiaomi.smarthome.frame.Error error) {
                // A `RemoteException` here means the client's callback could not be reached, for
                // example because its process died. It is only printed.
                try {
                    if (callback != null) {
                        Bundle bundle = new Bundle();
                        bundle.putInt("error_code", 104);
                        bundle.putString("error_msg", "request failed");
                        callback.onFailure(bundle);
                    }
                } catch (RemoteException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onSuccess(Boolean aBoolean) {
                try {
                    if (callback != null) {
                        callback.onSuccess(null);
                    }
                } catch (RemoteException e) {
                    e.printStackTrace();
                }

            }
        });

    }

    @Override
    public void closeDoorbellWindow() {
        Log.d(TAG, "closeDoorbellWindow");
        DoorbellFloatWindowManager.getInstance().closeWindow();
    }

    @Override
    public boolean isDoorbellWindowShowing() {
        Log.d(TAG, "isDoorbellWindowShowing");
        return DoorbellFloatWindowManager.getInstance().isWindowShowing();
    }

    @Override
    public void getSupportDoorbellPdids(ISmartHomeTvCallback callback) throws RemoteException {
        // The query runs on the pool so the binder call returns at once. A null callback ends the
        // task before the query is made.
        mExecutor.execute(() -> {
            if (callback == null) {
                return;
            }
            // The same bundle is used for both outcomes. On failure it goes back empty, so the
            // code and message passed to `onFailure` are not forwarded.
            Bundle bundle = new Bundle();
            Callback<ArrayList<Integer>> gotoCallBack = new Callback<ArrayList<Integer>>() {

                @Override
                public void onFailure(int i, String s) {
                    try {
                        callback.onFailure(bundle);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onSuccess(ArrayList<Integer> arrayList) {
                    Log.d(TAG, "gotoCallBack: pdids = " + arrayList.toString());
                    // The pdid list is returned under the `result` key.
                    bundle.putIntegerArrayList("result", arrayList);
                    try {
                        callback.onSuccess(bundle);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
            };
            CameraPanelExternal.instance().getSupportDoorbellPdids(gotoCallBack);
        });
    }
}
