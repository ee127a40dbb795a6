/*
 * Gives process-wide lookups over the home list held by HomeClientDataManager. Every query
 * re-reads that list, so results follow its latest load and nothing is cached here. A device is
 * found by searching each home's own dids and then each room's dids. The current home is the one
 * whose id was set, or the first home when that id is unset or no longer in the list.
 */
package com.xiaomi.smarthome.core.home;

import android.text.TextUtils;

import com.xiaomi.smarthome.api.IHomeClientApi;
import com.xiaomi.smarthome.homeroom.model.Home;
import com.xiaomi.smarthome.homeroom.model.Room;

import java.util.List;

/**
 * Homes and rooms of the account from HomeClientDataManager; the current home is the chosen one,
 * else the first of the list.
 */
public class HomeClientManager implements IHomeClientApi {
    private static final HomeClientManager sInstance = new HomeClientManager();
    private final HomeClientDataManager mDataManager = new HomeClientDataManager();
    /**
     * May name a home that no longer exists; currentHome() then falls back to the first home
     * instead of returning null.
     */
    private String mCurrentHomeId;

    public static HomeClientManager getInstance() {
        return sInstance;
    }

    public HomeClientDataManager getDataManager() {
        return mDataManager;
    }

    public void setCurrentHomeId(String homeId) {
        mCurrentHomeId = homeId;
    }

    /**
     * Example: with homes [A, B] and mCurrentHomeId "X", nothing matches and A is returned; with
     * an empty or null list the result is null.
     */
    private Home currentHome() {
        List<Home> homes = mDataManager.getHomeList();
        Home home = getHomeByHomeId(mCurrentHomeId);
        if (home == null && homes != null && !homes.isEmpty()) {
            home = homes.get(0);
        }
        return home;
    }

    @Override
    public String getCurrentHomeId() {
        Home home = currentHome();
        return home == null ? null : home.getId();
    }

    @Override
    public String getCurrentHomeName() {
        Home home = currentHome();
        return home == null ? null : home.getRawName();
    }

    @Override
    public Home getHomeByHomeId(String homeId) {
        List<Home> homes = mDataManager.getHomeList();
        // A null id or a list that has not been loaded yet gives null without scanning.
        if (homeId == null || homes == null) {
            return null;
        }
        for (Home home : homes) {
            if (TextUtils.equals(homeId, home.getId())) {
                return home;
            }
        }
        return null;
    }

    @Override
    public Home getHomeByDid(String did) {
        List<Home> homes = mDataManager.getHomeList();
        // The null check sits in the loop condition, so an unloaded list yields null. Homes are
        // scanned in list order, and the first one that holds the did wins.
        for (int i = 0; homes != null && i < homes.size(); i++) {
            Home home = homes.get(i);
            // Dids listed directly on the home are checked before its rooms, so a did that belongs
            // to no room still finds its home.
            if (home.getDids().contains(did)) {
                return home;
            }
            for (Room room : home.getRoomList()) {
                if (room.getDids().contains(did)) {
                    return home;
                }
            }
        }
        return null;
    }

    @Override
    public Room getRoomByDid(String did) {
        // Uses getHomeByDid to pick the home, then searches only that home's rooms; a did held by
        // the home but by none of its rooms gives null.
        Home home = getHomeByDid(did);
        if (home != null) {
            for (Room room : home.getRoomList()) {
                if (room.getDids().contains(did)) {
                    return room;
                }
            }
        }
        return null;
    }

    @Override
    public String getRoomNameByDid(String did) {
        Room room = getRoomByDid(did);
        return room == null ? null : room.getName();
    }
}
