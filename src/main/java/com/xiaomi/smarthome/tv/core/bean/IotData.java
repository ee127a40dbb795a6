package com.xiaomi.smarthome.tv.core.bean;

import android.text.TextUtils;

import com.xiaomi.smarthome.camera.panel.external.CameraPanelExternal;
import com.xiaomi.smarthome.core.home.HomeClientDataManager;
import com.xiaomi.smarthome.device.Device;
import com.xiaomi.smarthome.device.DeviceStatUtil;
import com.xiaomi.smarthome.homeroom.model.Home;
import com.xiaomi.smarthome.homeroom.model.Room;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * One load of the account's cloud data: its homes, the current home, and per home the rooms
 * (ids, tab names and device lists, at the same index) as the home screen shows them. Devices
 * the cloud lists in a home but in none of its rooms make a last, default room.
 */
public class IotData {
    private final List<Home> mHomes;
    private final Home mCurrentHome;
    private final Map<String, Device> mDevices;
    private final String mDefaultRoomName;

    public IotData(List<Home> homes, Home currentHome, Map<String, Device> devices, String defaultRoomName) {
        mHomes = homes;
        mCurrentHome = currentHome;
        mDevices = devices;
        mDefaultRoomName = defaultRoomName;
    }

    public List<Home> getHomes() {
        return mHomes;
    }

    public Home getCurrentHome() {
        return mCurrentHome;
    }

    private Home home(String homeId) {
        for (Home home : mHomes) {
            if (TextUtils.equals(home.getId(), homeId)) {
                return home;
            }
        }
        return null;
    }

    private List<Device> devices(List<String> dids) {
        List<Device> list = new ArrayList<>();
        for (String did : dids) {
            Device device = mDevices.get(did);
            if (device != null) {
                list.add(device);
            }
        }
        return list;
    }

    private boolean hasDefaultRoom(Home home) {
        return !devices(home.getDids()).isEmpty();
    }

    /** The room ids of the home, in order. */
    public List<String> getMenus(String homeId) {
        Home home = home(homeId);
        if (home == null) {
            return Collections.emptyList();
        }
        List<String> ids = new ArrayList<>();
        for (Room room : home.getRoomList()) {
            ids.add(room.getId());
        }
        if (hasDefaultRoom(home)) {
            ids.add(HomeClientDataManager.ROOMID_DEFAULT);
        }
        return ids;
    }

    /** The room names of the home, at the same index as getMenus. */
    public List<String> getMenuTabName(String homeId) {
        Home home = home(homeId);
        if (home == null) {
            return Collections.emptyList();
        }
        List<String> names = new ArrayList<>();
        for (Room room : home.getRoomList()) {
            names.add(room.getName());
        }
        if (hasDefaultRoom(home)) {
            names.add(mDefaultRoomName);
        }
        return names;
    }

    /** Each room's devices, at the same index as getMenus. */
    public List<List<Device>> getRoomDevices(String homeId) {
        Home home = home(homeId);
        if (home == null) {
            return Collections.emptyList();
        }
        List<List<Device>> rooms = new ArrayList<>();
        for (Room room : home.getRoomList()) {
            rooms.add(devices(room.getDids()));
        }
        if (hasDefaultRoom(home)) {
            rooms.add(devices(home.getDids()));
        }
        return rooms;
    }

    public List<Device> getAllDevices(String homeId) {
        List<Device> all = new ArrayList<>();
        for (List<Device> room : getRoomDevices(homeId)) {
            all.addAll(room);
        }
        return all;
    }

    /** The home's devices that the camera panel plays. */
    public List<Device> getAllCamera(String homeId) {
        List<Device> cameras = new ArrayList<>();
        for (Device device : getAllDevices(homeId)) {
            if (CameraPanelExternal.instance().isCameraSupported(DeviceStatUtil.newDeviceStat(device))) {
                cameras.add(device);
            }
        }
        return cameras;
    }
}
