/*
 * Caches per-home scene and environment data fetched from the server and answers lookups from
 * those caches. Each load method wraps one server call in an RxJava Observable that writes a
 * successful result into a map keyed by home ID and emits one item on success and failure alike,
 * so zipping them waits for every request to end. checkSceneData, limited to once per ten minutes,
 * and loadHomeDataFromServer run those zips on the io scheduler and then broadcast a refresh_scene
 * intent. The getters return null until the matching load has succeeded for that home.
 * excuteSceneNew runs a scene and shows a toast for each kind of failure.
 */
package com.xiaomi.smarthome.core;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.xiaomi.smarthome.core.env.HomeEnvDataApi;
import com.xiaomi.smarthome.core.env.bean.EnvInfo;
import com.xiaomi.smarthome.core.env.bean.HomeEnvData;
import com.xiaomi.smarthome.core.env.bean.RoomEnvData;
import com.xiaomi.smarthome.core.scene.SceneListApi;
import com.xiaomi.smarthome.core.scene.bean.FreqScene;
import com.xiaomi.smarthome.core.scene.bean.RecommendScene;
import com.xiaomi.smarthome.core.scene.bean.RoomScene;
import com.xiaomi.smarthome.core.scene.bean.TemplateScene;
import com.xiaomi.smarthome.frame.AsyncCallback;
import com.xiaomi.smarthome.frame.Error;
import com.xiaomi.smarthome.tv.core.R;

import io.reactivex.Observable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 数据中间层 负责从服务端获取数据 将数据聚合缓存
 */
public class MainDataManager {
    private static final String TAG = "MainDataManager";
    private static volatile MainDataManager sInstance = null;
    private SceneListApi mSceneListApi = new SceneListApi();
    private HomeEnvDataApi mHomeEnvApi = new HomeEnvDataApi();
    /**
     * 10 * 60 * 1000 = 600000 ms between checkSceneData requests.
     */
    private final long TIME_INTERVAL = 10 * 60 * 1000; // 10 mins
    /**
     * Zero at start, so the first checkSceneData call is never throttled; loadHomeDataFromServer
     * neither reads nor updates it.
     */
    private long mLastRequestTime = 0;

    /**
     * These maps are filled only by successful loads, and each home's entry is overwritten by the
     * next successful load for that home.
     */
    Map<String, List<RoomScene>> mHomeRoomSceneMap = new HashMap<>(); // homeId : List<RoomScene>()
    Map<String, List<RecommendScene>> mHomeRecommendSceneMap = new HashMap<>();  // homeId : List<RecommendScene>
    Map<String, HomeEnvData> mHomeEnvDataMaps = new HashMap<>(); // homeId : HomeEnvData

    private MainDataManager() {

    }

    public static MainDataManager getInstance() {
        if (sInstance == null) {
            synchronized (MainDataManager.class) {
                if (sInstance == null) {
                    sInstance = new MainDataManager();
                }
            }

        }
        return sInstance;
    }


    /**
     * The time is stamped before the requests run, so even a failed fetch holds off the next check
     * for ten minutes. Only recommended and speedy scenes are reloaded here, not environment data.
     */
    public void checkSceneData() {
        if (System.currentTimeMillis() - mLastRequestTime < TIME_INTERVAL) {
            Log.d(TAG, "checkSceneData: limit time < 10min");
            return;
        }
        String currentHomeId = SmartHomeClient.getHomeManger().getCurrentHomeId();
        if (TextUtils.isEmpty(currentHomeId)) {
            Log.d(TAG, "checkSceneData: currentHomeId is null");
            return;
        }
        mLastRequestTime = System.currentTimeMillis();
        // zip emits once both sources have emitted, so the broadcast comes after both cache
        // writes; the combiner keeps the first value because the subscriber only needs the signal.
        Observable.zip(loadRecommandSceneFromServer(currentHomeId), loadSpeedySceneFromServer(currentHomeId), (first, second) -> first)
                .subscribeOn(Schedulers.io())
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) throws Exception {
                        Log.d(TAG, "checkSceneData finish ");
                        SmartHomeClient.getAppContext().sendBroadcast(new Intent("com.xiaomi.smarthome.tv.intent.action.refresh_scene"));
                    }
                });
    }

    /**
     * Failures go to the caller first and then become a toast. Code -1 shows scene_expired. Code
     * -6 with the detail "userScene not exists", or code -4003404, shows scene_expired_not_exists.
     * Any other code, for example -6 with a different detail, shows smarthome_scene_start_error. A
     * null error shows no toast.
     */
    public void excuteSceneNew(Context context, long sceneId, int sceneType, AsyncCallback<Boolean, Error> callback) {
        if (mSceneListApi != null) {
            mSceneListApi.runNewScene(context, sceneId, sceneType, new AsyncCallback<Boolean, Error>() {
                @Override
                public void onFailure(Error error) {
                    if (callback != null) {
                        callback.onFailure(error);
                    }
                    if (error != null) {
                        if (error.getCode() == -1) {
                            Toast.makeText(context, R.string.scene_expired, Toast.LENGTH_SHORT).show();
                        } else if ((error.getCode() == -6) && (TextUtils.equals("userScene not exists", error.getDetail()))) {
                            Toast.makeText(context, R.string.scene_expired_not_exists, Toast.LENGTH_SHORT).show();
                        } else if (error.getCode() == -4003404) {
                            Toast.makeText(context, R.string.scene_expired_not_exists, Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(context, R.string.smarthome_scene_start_error, Toast.LENGTH_SHORT).show();
                        }
                    }
                }

                @Override
                public void onSuccess(Boolean aBoolean) {
                    if (callback != null) {
                        callback.onSuccess(aBoolean);
                    }
                }
            });
        }

    }


    /**
     * 根据房间id获取环境数据
     */
    public EnvInfo getEnvInfoByRoomId(String homeId, String roomId, int roomType) {
        // roomType 1 returns the home-wide data and ignores roomId; otherwise the first room entry
        // with an equal roomId wins. Null if the home is not cached or no room matches.
        HomeEnvData homeEnvData = mHomeEnvDataMaps.get(homeId);
        if (homeEnvData != null) {
            if (roomType == 1) {
                return homeEnvData.mHomeData;
            }
            for (RoomEnvData envData : homeEnvData.mRoomData) {
                if (TextUtils.equals(envData.mRoomId, roomId)) {
                    return envData.mEnvInfo;
                }
            }
        }
        return null;
    }

    /**
     * Returns the list of the first entry whose roomType is 1, or null when the home is not cached
     * or has no such entry.
     */
    public List<FreqScene> getHomePageSceneList(String currentHomeId) {
        List<RoomScene> roomSceneList = mHomeRoomSceneMap.get(currentHomeId);
        if (roomSceneList == null) {
            return null;
        }
        for (RoomScene roomScene : roomSceneList) {
            if (roomScene.roomType == 1) {
                return roomScene.sceneList;
            }
        }
        return null;
    }

    public List<TemplateScene> getRecommendSceneListByRoomId(String currentHomeId, String roomId, int roomType) {
        List<RecommendScene> recommendSceneList = mHomeRecommendSceneMap.get(currentHomeId);
        if (recommendSceneList == null) {
            return null;
        }
        for (RecommendScene recommendScene : recommendSceneList) {
            // Both tests run in list order. With roomType 1, an earlier entry whose roomId matches
            // is returned before the first entry with roomType 1. For other types only roomId
            // decides, and TextUtils.equals counts two nulls as equal.
            if ((roomType == 1) && (recommendScene.roomType == roomType)) {
                return recommendScene.sceneList;
            }
            if (TextUtils.equals(recommendScene.roomId, roomId)) {
                return recommendScene.sceneList;
            }
        }
        return null;
    }

    /**
     * 查询家庭页或者某个房间下的最常用场景
     */
    public List<FreqScene> getSpeedySceneListByRoomId(String currentHomeId, String roomId, int roomType) {
        // Same lookup rules as getRecommendSceneListByRoomId, applied to the frequent scenes
        // cached per room.
        List<RoomScene> roomSceneList = mHomeRoomSceneMap.get(currentHomeId);
        if (roomSceneList == null) {
            return null;
        }
        for (RoomScene roomScene : roomSceneList) {
            if ((roomType == 1) && (roomScene.roomType == roomType)) {
                return roomScene.sceneList;
            }
            if (TextUtils.equals(roomScene.roomId, roomId)) {
                return roomScene.sceneList;
            }
        }
        return null;
    }


    /**
     * The emitter gets this manager as a placeholder item and then completes. On success the
     * home's entry is replaced by the new data.
     */
    public Observable<Object> loadEnvDataFromServer(String mCurrentHomeId) {
        return Observable.create(emitter -> {
            if (mHomeEnvApi != null) {
                mHomeEnvApi.getHomeEnvData(SmartHomeClient.getAppContext(), mCurrentHomeId, SmartHomeClient.getAccountClient().getMiId(),
                        new AsyncCallback<HomeEnvData, Error>() {
                            @Override
                            public void onFailure(Error error) {
                                emitter.onNext(MainDataManager.this);
                                emitter.onComplete();
                            }

                            @Override
                            public void onSuccess(HomeEnvData homeEnvData) {
                                Log.d(TAG, "loadEnvDataFromServer onSuccess: ");
                                if (mHomeEnvDataMaps.containsValue(mCurrentHomeId)) {
                                    mHomeEnvDataMaps.remove(mCurrentHomeId);
                                }
                                mHomeEnvDataMaps.put(mCurrentHomeId, homeEnvData);
                                emitter.onNext(MainDataManager.this);
                                emitter.onComplete();
                            }
                        });
            }
        });
    }

    /**
     * Unlike checkSceneData, this is not throttled and also reloads environment data. The callback
     * gets onSuccess(null) once all three loads have ended, even if they failed. With no current
     * home, it returns without calling the callback.
     */
    public void loadHomeDataFromServer(AsyncCallback callback) {
        String currentHomeId = SmartHomeClient.getHomeManger().getCurrentHomeId();
        if (TextUtils.isEmpty(currentHomeId)) {
            Log.d(TAG, "loadSceneListFromServer: currentHomeId is null");
            return;
        }
        // zip over three sources waits until each has emitted once.
        Observable.zip(loadRecommandSceneFromServer(currentHomeId),
                loadSpeedySceneFromServer(currentHomeId),
                loadEnvDataFromServer(currentHomeId), (first, second, third) -> first)
                .subscribeOn(Schedulers.io())
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) throws Exception {
                        Log.d(TAG, "loadSceneListFromServer finish ");
                        if (callback != null) {
                            callback.onSuccess(null);
                        }
                        // Sent after the callback has run, on the zip's delivery thread.
                        SmartHomeClient.getAppContext().sendBroadcast(new Intent("com.xiaomi.smarthome.tv.intent.action.refresh_scene"));
                    }
                });
    }

    /**
     * Caches the recommended scenes per home; emitting on failure as well keeps the zips from
     * waiting forever on this source.
     */
    public Observable<Object> loadRecommandSceneFromServer(String mCurrentHomeId) {
        return Observable.create(emitter -> {
            if (mSceneListApi != null) {
                mSceneListApi.getRecommendSceneList(SmartHomeClient.getAppContext(), mCurrentHomeId, SmartHomeClient.getAccountClient().getMiId(),
                        new AsyncCallback<List<RecommendScene>, Error>() {
                            @Override
                            public void onFailure(Error error) {
                                emitter.onNext(MainDataManager.this);
                                emitter.onComplete();
                            }

                            @Override
                            public void onSuccess(List<RecommendScene> recommendScenes) {
                                Log.d(TAG, "loadSpeedySceneFromServer onSuccess: ");
                                if (mHomeRecommendSceneMap.containsValue(mCurrentHomeId)) {
                                    mHomeRecommendSceneMap.remove(mCurrentHomeId);
                                }
                                mHomeRecommendSceneMap.put(mCurrentHomeId, recommendScenes);
                                emitter.onNext(MainDataManager.this);
                                emitter.onComplete();
                            }
                        });
            }
        });
    }

    /**
     * Same pattern for the per-room frequent scenes that getSpeedySceneListByRoomId and
     * getHomePageSceneList read.
     */
    public Observable<Object> loadSpeedySceneFromServer(String mCurrentHomeId) {
        return Observable.create(emitter -> {
            if (mSceneListApi != null) {
                mSceneListApi.getSpeedySceneList(SmartHomeClient.getAppContext(), mCurrentHomeId, SmartHomeClient.getAccountClient().getMiId(),
                        new AsyncCallback<List<RoomScene>, Error>() {
                            @Override
                            public void onFailure(Error error) {
                                emitter.onNext(MainDataManager.this);
                                emitter.onComplete();
                            }

                            @Override
                            public void onSuccess(List<RoomScene> roomScenes) {
                                Log.d(TAG, "loadSpeedySceneFromServer onSuccess: ");
                                if (mHomeRoomSceneMap.containsValue(mCurrentHomeId)) {
                                    mHomeRoomSceneMap.remove(mCurrentHomeId);
                                }
                                mHomeRoomSceneMap.put(mCurrentHomeId, roomScenes);
                                emitter.onNext(MainDataManager.this);
                                emitter.onComplete();
                            }
                        });
            }
        });
    }


}
