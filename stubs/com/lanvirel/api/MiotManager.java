// Stand-in for the device SDK's entry point: open() loads the devices of the cloud stand-in's data and returns 0.
package com.lanvirel.api;

import android.content.Context;

import com.lanvirel.common.config.AppConfiguration;
import com.lanvirel.common.model.DeviceModel;
import com.lanvirel.common.people.People;

import java.util.HashMap;
import java.util.Map;

public class MiotManager {

    private static final MiotManager INSTANCE = new MiotManager();

    private final DeviceManager mDeviceManager = new DeviceManager();
    private final DeviceManipulator mDeviceManipulator = new DeviceManipulator();
    private final PeopleManager mPeopleManager = new PeopleManager();
    private final Map<String, DeviceModel> mModels = new HashMap<>();
    private Context mContext;
    private AppConfiguration mAppConfig;
    private volatile boolean mOpened;

    public static MiotManager getInstance() {
        return INSTANCE;
    }

    public static DeviceManager getDeviceManager() {
        return INSTANCE.mDeviceManager;
    }

    public static DeviceManipulator getDeviceManipulator() {
        return INSTANCE.mDeviceManipulator;
    }

    public static PeopleManager getPeopleManager() {
        return INSTANCE.mPeopleManager;
    }

    public static People getPeople() {
        return INSTANCE.mPeopleManager.getPeople();
    }

    public void initialize(Context context) {
        mContext = context;
    }

    public void setAppConfig(AppConfiguration appConfig) {
        mAppConfig = appConfig;
    }

    public void addModel(DeviceModel model) {
        mModels.put(model.getModel(), model);
    }

    /**
     * Always returns 0, and isBound is true as soon as this returns, since no service is bound;
     * the SDK's open binds to a separate service.
     */
    public synchronized int open() {
        mDeviceManager.load(mModels);
        mOpened = true;
        return 0;
    }

    public void close() {
        mOpened = false;
    }

    public boolean isBound() {
        return mOpened;
    }
}
