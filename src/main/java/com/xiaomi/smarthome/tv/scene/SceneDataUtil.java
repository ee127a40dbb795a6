/*
 * Caches two scene lists for each home and room pair, built lazily on a cache miss and replaced on
 * a rebuild request or by setHomePageList. build splits the full list into the home list and the
 * remainder, reading the stored order from a SharedPreferences file. The two maps are touched only
 * by the synchronized methods, so build always runs under the instance lock.
 */
package com.xiaomi.smarthome.tv.scene;

import android.content.Intent;
import android.text.TextUtils;

import com.xiaomi.smarthome.core.MainDataManager;
import com.xiaomi.smarthome.core.SmartHomeClient;
import com.xiaomi.smarthome.core.scene.bean.FreqScene;
import com.xiaomi.smarthome.core.scene.bean.TemplateScene;
import com.xiaomi.smarthome.library.common.util.SharePrefsManager;
import com.xiaomi.smarthome.tv.core.room.CurrentRoomHelper;
import com.xiaomi.smarthome.tv.model.SceneForUI;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A room's scenes as the TV shows them, built from MainDataManager's cache of the current home:
 * the room's frequent scenes, then its recommended ones. The home list holds the scenes of the
 * stored order (ids joined by commas), else the first HOME_PAGE_COUNT; the other list holds the
 * rest. Lists are handed out as copies.
 */
public class SceneDataUtil {
    public static final String ACTION_REFRESH_SCENE = "com.xiaomi.smarthome.tv.intent.action.refresh_scene";
    private static final String PREFS_FILE = "scene_list_order";
    private static final int HOME_PAGE_COUNT = 4;
    private static final int ROOM_TYPE_ROOM = 2;
    /**
     * volatile, so the double-checked init in getInstance hands other threads a fully built
     * instance.
     */
    private static volatile SceneDataUtil sInstance;
    private final Map<String, List<SceneForUI>> mHomeLists = new HashMap<>();
    private final Map<String, List<SceneForUI>> mOtherLists = new HashMap<>();

    public static SceneDataUtil getInstance() {
        if (sInstance == null) {
            synchronized (SceneDataUtil.class) {
                if (sInstance == null) {
                    sInstance = new SceneDataUtil();
                }
            }
        }
        return sInstance;
    }

    private static String homeId() {
        return SmartHomeClient.getHomeManger().getCurrentHomeId();
    }

    /**
     * Including the current home id keeps rooms of different homes apart; home "h1" and room "r2"
     * give "h1_r2". Entries of a previous home stay in the maps but are no longer looked up.
     */
    private static String key(String roomId) {
        return homeId() + "_" + roomId;
    }

    /** The current room's home list, for the TV control center. */
    public List<SceneForUI> getSceneListForControl() {
        return getHomePageSceneListByRoom(CurrentRoomHelper.getCurrentRoomId(), false);
    }

    /** With rebuild, the lists are made again from the latest cloud data and the stored order. */
    public synchronized List<SceneForUI> getHomePageSceneListByRoom(String roomId, boolean rebuild) {
        if (rebuild || !mHomeLists.containsKey(key(roomId))) {
            build(roomId);
        }
        // Returns a copy, so callers can reorder or trim the result without touching the cache.
        return new ArrayList<>(mHomeLists.get(key(roomId)));
    }

    public synchronized List<SceneForUI> getOtherSceneListByRoom(String roomId) {
        // Only a miss builds here; a rebuild through getHomePageSceneListByRoom refreshes this
        // list too, because build writes both maps.
        if (!mOtherLists.containsKey(key(roomId))) {
            build(roomId);
        }
        return new ArrayList<>(mOtherLists.get(key(roomId)));
    }

    public List<SceneForUI> getRecommandSceneListByRoom(String roomId) {
        List<SceneForUI> list = new ArrayList<>();
        // A null result gives an empty list; each template becomes a SceneForUI with no frequent
        // scene.
        List<TemplateScene> templates = MainDataManager.getInstance().getRecommendSceneListByRoomId(homeId(), roomId, ROOM_TYPE_ROOM);
        if (templates != null) {
            for (TemplateScene template : templates) {
                list.add(new SceneForUI(null, template));
            }
        }
        return list;
    }

    public String getSceneListOrder(String roomId) {
        return SharePrefsManager.getSettingString(SmartHomeClient.getAppContext(), PREFS_FILE, key(roomId), "");
    }

    public void storeSceneListOrder(String roomId, String order) {
        SharePrefsManager.setSettingString(SmartHomeClient.getAppContext(), PREFS_FILE, key(roomId), order);
    }

    /**
     * Copies both lists, so later changes by the caller don't reach the cache.
     */
    public synchronized void setHomePageList(String roomId, List<SceneForUI> home, List<SceneForUI> other) {
        mHomeLists.put(key(roomId), new ArrayList<>(home));
        mOtherLists.put(key(roomId), new ArrayList<>(other));
    }

    /** Tells the home row and the TV control center that the shown scenes changed. */
    public void sendDataChangeMessage() {
        SmartHomeClient.getAppContext().sendBroadcast(new Intent(ACTION_REFRESH_SCENE));
    }

    private void build(String roomId) {
        List<SceneForUI> all = new ArrayList<>();
        List<FreqScene> scenes = MainDataManager.getInstance().getSpeedySceneListByRoomId(homeId(), roomId, ROOM_TYPE_ROOM);
        if (scenes != null) {
            for (FreqScene scene : scenes) {
                all.add(new SceneForUI(scene, null));
            }
        }
        all.addAll(getRecommandSceneListByRoom(roomId));
        List<SceneForUI> home = new ArrayList<>();
        String order = getSceneListOrder(roomId);
        if (!TextUtils.isEmpty(order)) {
            // Ids are matched in stored order, so the home list follows it. Ids with no matching
            // scene are skipped, and a scene already taken is not added twice.
            for (String id : order.split(",")) {
                for (SceneForUI scene : all) {
                    if (TextUtils.equals(id, scene.getId()) && !home.contains(scene)) {
                        home.add(scene);
                        break;
                    }
                }
            }
        }
        // If no stored id matches, the first four scenes of the full list are used. With six
        // scenes, items 0 to 3 go home and items 4 and 5 go to the other list; with two scenes,
        // both go home.
        if (home.isEmpty()) {
            home.addAll(all.subList(0, Math.min(HOME_PAGE_COUNT, all.size())));
        }
        List<SceneForUI> other = new ArrayList<>(all);
        // removeAll leaves the full list minus the home entries, in their original order.
        other.removeAll(home);
        mHomeLists.put(key(roomId), home);
        mOtherLists.put(key(roomId), other);
    }
}
