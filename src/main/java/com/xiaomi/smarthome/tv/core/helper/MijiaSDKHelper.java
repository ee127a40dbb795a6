/*
 * Drives the IoT SDK lifecycle by funnelling open, close, account-save, account-delete and
 * device-list requests through one serial message queue. The public enqueue methods push a Message
 * into messageSubject. A static subscriber then handles each message in send order on a dedicated
 * HandlerThread, so SDK calls from different callers never interleave. Opening initialises and
 * opens the SDK, registers device models and starts the local server. resetAccountAndDevices then
 * fetches a service token and queues a save followed by a device-list request. Results reach UI
 * code through deviceListSubject, which replays the latest list to new subscribers and gets an
 * empty list on every failure path.
 */
package com.xiaomi.smarthome.tv.core.helper;

import android.os.HandlerThread;
import android.os.Looper;
import android.util.Log;

import com.apkfuns.logutils.LogUtils;
import com.lanvirel.api.DeviceManager;
import com.lanvirel.api.MiotManager;
import com.lanvirel.common.abstractdevice.AbstractDevice;
import com.lanvirel.common.config.AppConfiguration;
import com.lanvirel.common.model.DeviceModel;
import com.lanvirel.common.model.DeviceModelException;
import com.lanvirel.common.model.DeviceModelFactory;
import com.lanvirel.common.people.People;
import com.lanvirel.common.people.PeopleFactory;
import com.xiaomi.passport.accountmanager.MiAccountManager;
import com.xiaomi.smarthome.tv.core.CoreApi;
import com.xiaomi.smarthome.tv.core.bean.ExtendedServiceToken;
import com.xiaomi.smarthome.tv.core.config.DeviceConfig;
import com.xiaomi.smarthome.tv.core.devices.ksmb_walkingpad_v1.KsmbWalkingpad;
import com.xiaomi.smarthome.tv.core.devices.ksmb_walkingpad_v1.WalkingPadOp;
import com.xiaomi.smarthome.tv.core.func.Callback1;

import java.util.Collections;
import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.subjects.BehaviorSubject;
import rx.subjects.PublishSubject;
import rx.subjects.SerializedSubject;

public class MijiaSDKHelper {

    /**
     * Serialized so onNext may be called from any thread. It is a plain PublishSubject, so only
     * messages sent after the static block below has subscribed are delivered. Class
     * initialisation finishes that block before any enqueue method can run from outside this
     * class.
     */
    static SerializedSubject<Message, Message> messageSubject = new SerializedSubject<>(PublishSubject.<Message>create());

    static {
        // The thread is started before getLooper, which blocks until the thread has prepared its
        // Looper. Observing on that Looper makes every message below run one at a time, in send
        // order, on this single thread.
        MessageThread thread = new MessageThread();
        thread.start();
        Looper serviceLooper = thread.getLooper();

        messageSubject
                .observeOn(AndroidSchedulers.from(serviceLooper))
                .subscribe(new Action1<Message>() {
                    @Override
                    public void call(Message message) {
                        Log.i("APP", "message type: " + message.type);
                        // Unknown types fall to default and are ignored. Only savePeople carries a
                        // payload.
                        switch (message.type) {
                            case "open": {
                                initAndOpenMiot();
                                break;
                            }
                            case "close": {
                                closeMiot();
                                break;
                            }
                            case "getRemoteDeviceList": {
                                // A fresh list request resets the retry budget that the retry401
                                // case consumes.
                                retryCount = 0;
                                getRemoteDeviceList2();
                                break;
                            }
                            case "savePeople": {
                                ExtendedServiceToken token = (ExtendedServiceToken) message.payload;
                                storePeople(token);
                                break;
                            }
                            case "deletePeople": {
                                deletePeopleFromMiot();
                                break;
                            }
                            case "retry401": {
                                // retryCount is incremented even when the limit is hit. After a
                                // reset it is 0, so retry401 messages seen at counts 0, 1 and 2
                                // re-request the list. Every later one is ignored until the next
                                // getRemoteDeviceList message resets the count.
                                if (retryCount++ < 3) { // try at most 3 times.
                                    getRemoteDeviceList2();
                                }
                                break;
                            }
                            default: {
                                break;
                            }
                        }
                    }
                });
    }

    /**
     * Like the other enqueue methods, this returns at once; the work happens later on
     * MessageThread.
     */
    public static void open() {
        messageSubject.onNext(new Message("open"));
    }

    public static void close2() {
        messageSubject.onNext(new Message("close"));
    }

    public static void requestRemoteDeviceList() {
        messageSubject.onNext(new Message("getRemoteDeviceList"));
    }

    /**
     * The token travels as the message payload and is cast back in the savePeople case.
     */
    public static void savePeople2(ExtendedServiceToken token) {
        messageSubject.onNext(new Message("savePeople", token));
    }

    public static void retryAfter401() {
        messageSubject.onNext(new Message("retry401"));
    }

    /**
     * Builds a token synchronously on the caller's thread from the SDK's stored People and the
     * account pair. When no People is stored, or reading it throws, the returned token keeps its
     * default field values; it is logged either way.
     */
    public static ExtendedServiceToken createServiceToken() {
        ExtendedServiceToken token = new ExtendedServiceToken();
        try {
            People people = MiotManager.getPeople();
            if (people != null) {
                token.userId = AccountHelper.xiaomiIoPair.first;
                token.serviceToken = people.getAccessToken();
                token.serviceId = AccountHelper.xiaomiIoPair.second;
                token.securityKey = people.getServiceSecurity();
                token.timeDiff = people.getTimeDiff();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        LogUtils.d(token.toString());
        return token;
    }

    public static void deletePeople2() {
        messageSubject.onNext(new Message("deletePeople"));
    }

    /**
     * Any exception from the SDK is swallowed and reported as not bound.
     */
    public static boolean isMiotBound() {
        boolean bound = false;
        try {
            bound = MiotManager.getInstance().isBound();
        } catch (Exception e) {
        }
        return bound;
    }

    /**
     * The token fetch is asynchronous and its callbacks only enqueue work or publish lists.
     * Failure, or a logged-out account, clears the stored People, pushes an empty list and closes
     * the walking pad.
     */
    public static void resetAccountAndDevices() {
        Log.d("APP", "resetAccountAndDevices");
        if (AccountHelper.isLoggedIn()) {
            AccountHelper.getServiceTokenAsync(
                    MiAccountManager.getInstance(CoreApi.getContext()).getXiaomiAccount(),
                    AccountHelper.xiaomiIoPair,
                    new Callback1<ExtendedServiceToken>() {
                        @Override
                        public void onSuccess(ExtendedServiceToken token) {
                            // Order matters: because the queue is serial, the save is processed
                            // before the list request that follows it.
                            savePeople2(token);
                            requestRemoteDeviceList();
                        }

                        @Override
                        public void onFailed(int code, String message) {
                            deletePeople2();
                            notifyEmptyDeviceList();
                            WalkingPadOp.closeWalkingPad();
                        }
                    });
        } else {
            notifyEmptyDeviceList();
            deletePeople2();
            WalkingPadOp.closeWalkingPad();
        }
    }

    /**
     * Runs on MessageThread via the open message. When the SDK already reports bound,
     * initialisation is skipped and only the account and device list are refreshed. Otherwise the
     * SDK is initialised, given APP_ID and APP_KEY, and loaded with the model registry before open
     * is called.
     */
    public static void initAndOpenMiot() {
        if (isMiotBound()) {
            resetAccountAndDevices();
        } else {
            MiotManager miotManager = MiotManager.getInstance();
            miotManager.initialize(CoreApi.getAppContext());

            // 开发者应用设置
            AppConfiguration appConfiguration = new AppConfiguration();
            appConfiguration.setAppId(APP_ID);
            appConfiguration.setAppKey(APP_KEY);
            miotManager.setAppConfig(appConfiguration);

            registerDeviceModels(); // 注册自定义模块

            try {
                int value = miotManager.open();
                Log.i("APP", "open value " + value);

                // A nonzero result from open terminates the process, so the local server starts
                // only after a zero result.
                if (value != 0) {
                    System.exit(-1);
                }
                // LAN clients reach the devices through the local host once the SDK is open.
                ServletHelper.startLocalServer(CoreApi.getAppContext());
            } catch (Throwable e) {
                // An exception from open or from the server start is only logged, and the account
                // refresh below still runs.
                e.printStackTrace();
            }

            resetAccountAndDevices();
        }
    }

    /**
     * Stops the local server before closing the SDK. Each step catches its own errors, so a
     * failing server stop does not prevent the SDK close.
     */
    public static void closeMiot() {
        ServletHelper.stopLocalServer();
        try {
            MiotManager.getInstance().close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs on MessageThread and publishes to deviceListSubject on each outcome. On success it
     * publishes the SDK's list, with null turned into an empty list; in every other case it
     * publishes an empty list. Subscribers therefore replace any earlier list instead of keeping a
     * stale one.
     */
    public static void getRemoteDeviceList2() {
        if (!AccountHelper.isLoggedIn()) {
            notifyEmptyDeviceList();
            return;
        }

        // Only an OPEN cloud status goes on to the remote request; any other status yields an
        // empty list.
        AccountHelper.CloudStatus cloudStatus = AccountHelper.getCloudStatus();
        LogUtils.d("CloudStatus: %s", cloudStatus.toString());

        if (cloudStatus == AccountHelper.CloudStatus.OPEN) {
            try {
                MiotManager.getDeviceManager()
                    .getRemoteDeviceList(new DeviceManager.DeviceHandler() {

                        @Override
                        public void onSucceed(List<AbstractDevice> deviceList) {
                            Log.i("APP", "getRemoteDeviceList onSucceed. size: %d" + (deviceList != null ? deviceList.size() : 0));
                            LogUtils.d("getRemoteDeviceList onSucceed. size: %d", (deviceList != null ? deviceList.size() : 0));
                            // 获取云端的设备列表成功
                            if (deviceList == null) {
                                // Replacing null keeps every published value non-null for
                                // subscribers.
                                deviceList = Collections.emptyList();
                            }
                            getDeviceListSubject().onNext(deviceList);
                            // The walking pad is initialised only after the new list has been
                            // published.
                            WalkingPadOp.initWalkingPad();
                        }

                        @Override
                        public void onFailed(int code, String desc) {
                            LogUtils.d("getRemoteDeviceList onFailed. code: %d, desc: %s", code, desc);
                            notifyEmptyDeviceList();
                        }
                    });
            } catch (Throwable e) {
                e.printStackTrace();
                notifyEmptyDeviceList();
            }
        } else {
            notifyEmptyDeviceList();
        }
    }

    /**
     * Retry budget shared by the getRemoteDeviceList and retry401 cases. Only the message
     * subscriber reads or writes it, so it is touched only on MessageThread.
     */
    static int retryCount = 0;

    /**
     * Takes the user id from AccountHelper rather than tokenInfo.userId, along with the token's
     * service token, security key and time difference. Catching here matters: an exception
     * escaping a handler would end the message subscription for good.
     */
    public static void storePeople(ExtendedServiceToken tokenInfo) {
        try {
            People people = PeopleFactory.createPeople(tokenInfo.serviceToken, AccountHelper.getUserId(), tokenInfo.securityKey, tokenInfo.timeDiff);
            MiotManager.getPeopleManager().savePeople(people);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Errors are logged and swallowed for the same reason, so the queue keeps processing later
     * messages.
     */
    public static void deletePeopleFromMiot() {
        try {
            MiotManager.getPeopleManager().deletePeople();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    static long APP_ID = 0L;
    static String APP_KEY = "YOUR_APP_KEY";

    /**
     * Registers the 34 numbered models without a device class, then the walking pad with
     * KsmbWalkingpad as its implementation. All share one try block, so a DeviceModelException on
     * one model skips every model after it.
     */
    private static void registerDeviceModels() {
        try {
            DeviceModel deviceModel = DeviceModelFactory.createDeviceModel(CoreApi.getContext(), DeviceConfig.MODEL_1.getModel(), DeviceConfig.MODEL_1.getSpec());
            MiotManager.getInstance().addModel(deviceModel);

            deviceModel = DeviceModelFactory.createDeviceModel(CoreApi.getContext(), DeviceConfig.MODEL_2.getModel(), DeviceConfig.MODEL_2.getSpec());
            MiotManager.getInstance().addModel(deviceModel);

            deviceModel = DeviceModelFactory.createDeviceModel(CoreApi.getContext(), DeviceConfig.MODEL_3.getModel(), DeviceConfig.MODEL_3.getSpec());
            MiotManager.getInstance().addModel(deviceModel);

            deviceModel = DeviceModelFactory.createDeviceModel(CoreApi.getContext(), DeviceConfig.MODEL_4.getModel(), DeviceConfig.MODEL_4.getSpec());
            MiotManager.getInstance().addModel(deviceModel);

            deviceModel = DeviceModelFactory.createDeviceModel(CoreApi.getContext(), DeviceConfig.MODEL_5.getModel(), DeviceConfig.MODEL_5.getSpec());
            MiotManager.getInstance().addModel(deviceModel);

            deviceModel = DeviceModelFactory.createDeviceModel(CoreApi.getContext(), DeviceConfig.MODEL_6.getModel(), DeviceConfig.MODEL_6.getSpec());
            MiotManager.getInstance().addModel(deviceModel);

            deviceModel = DeviceModelFactory.createDeviceModel(CoreApi.getContext(), DeviceConfig.MODEL_7.getModel(), DeviceConfig.MODEL_7.getSpec());
            MiotManager.getInstance().addModel(deviceModel);

            deviceModel = DeviceModelFactory.createDeviceModel(CoreApi.getContext(), DeviceConfig.MODEL_8.getModel(), DeviceConfig.MODEL_8.getSpec());
            MiotManager.getInstance().addModel(deviceModel);

            deviceModel = DeviceModelFactory.createDeviceModel(CoreApi.getContext(), DeviceConfig.MODEL_9.getModel(), DeviceConfig.MODEL_9.getSpec());
            MiotManager.getInstance().addModel(deviceModel);

            deviceModel = DeviceModelFactory.createDeviceModel(CoreApi.getContext(), DeviceConfig.MODEL_10.getModel(), DeviceConfig.MODEL_10.getSpec());
            MiotManager.getInstance().addModel(deviceModel);

            deviceModel = DeviceModelFactory.createDeviceModel(CoreApi.getContext(), DeviceConfig.MODEL_11.getModel(), DeviceConfig.MODEL_11.getSpec());
            MiotManager.getInstance().addModel(deviceModel);

            deviceModel = DeviceModelFactory.createDeviceModel(CoreApi.getContext(), DeviceConfig.MODEL_12.getModel(), DeviceConfig.MODEL_12.getSpec());
            MiotManager.getInstance().addModel(deviceModel);

            deviceModel = DeviceModelFactory.createDeviceModel(CoreApi.getContext(), DeviceConfig.MODEL_13.getModel(), DeviceConfig.MODEL_13.getSpec());
            MiotManager.getInstance().addModel(deviceModel);

            deviceModel = DeviceModelFactory.createDeviceModel(CoreApi.getContext(), DeviceConfig.MODEL_14.getModel(), DeviceConfig.MODEL_14.getSpec());
            MiotManager.getInstance().addModel(deviceModel);

            deviceModel = DeviceModelFactory.createDeviceModel(CoreApi.getContext(), DeviceConfig.MODEL_15.getModel(), DeviceConfig.MODEL_15.getSpec());
            MiotManager.getInstance().addModel(deviceModel);

            deviceModel = DeviceModelFactory.createDeviceModel(CoreApi.getContext(), DeviceConfig.MODEL_16.getModel(), DeviceConfig.MODEL_16.getSpec());
            MiotManager.getInstance().addModel(deviceModel);

            deviceModel = DeviceModelFactory.createDeviceModel(CoreApi.getContext(), DeviceConfig.MODEL_17.getModel(), DeviceConfig.MODEL_17.getSpec());
            MiotManager.getInstance().addModel(deviceModel);

            deviceModel = DeviceModelFactory.createDeviceModel(CoreApi.getContext(), DeviceConfig.MODEL_18.getModel(), DeviceConfig.MODEL_18.getSpec());
            MiotManager.getInstance().addModel(deviceModel);

            deviceModel = DeviceModelFactory.createDeviceModel(CoreApi.getContext(), DeviceConfig.MODEL_19.getModel(), DeviceConfig.MODEL_19.getSpec());
            MiotManager.getInstance().addModel(deviceModel);

            deviceModel = DeviceModelFactory.createDeviceModel(CoreApi.getContext(), DeviceConfig.MODEL_20.getModel(), DeviceConfig.MODEL_20.getSpec());
            MiotManager.getInstance().addModel(deviceModel);

            deviceModel = DeviceModelFactory.createDeviceModel(CoreApi.getContext(), DeviceConfig.MODEL_21.getModel(), DeviceConfig.MODEL_21.getSpec());
            MiotManager.getInstance().addModel(deviceModel);

            deviceModel = DeviceModelFactory.createDeviceModel(CoreApi.getContext(), DeviceConfig.MODEL_22.getModel(), DeviceConfig.MODEL_22.getSpec());
            MiotManager.getInstance().addModel(deviceModel);

            deviceModel = DeviceModelFactory.createDeviceModel(CoreApi.getContext(), DeviceConfig.MODEL_23.getModel(), DeviceConfig.MODEL_23.getSpec());
            MiotManager.getInstance().addModel(deviceModel);

            deviceModel = DeviceModelFactory.createDeviceModel(CoreApi.getContext(), DeviceConfig.MODEL_24.getModel(), DeviceConfig.MODEL_24.getSpec());
            MiotManager.getInstance().addModel(deviceModel);

            deviceModel = DeviceModelFactory.createDeviceModel(CoreApi.getContext(), DeviceConfig.MODEL_25.getModel(), DeviceConfig.MODEL_25.getSpec());
            MiotManager.getInstance().addModel(deviceModel);

            deviceModel = DeviceModelFactory.createDeviceModel(CoreApi.getContext(), DeviceConfig.MODEL_26.getModel(), DeviceConfig.MODEL_26.getSpec());
            MiotManager.getInstance().addModel(deviceModel);

            deviceModel = DeviceModelFactory.createDeviceModel(CoreApi.getContext(), DeviceConfig.MODEL_27.getModel(), DeviceConfig.MODEL_27.getSpec());
            MiotManager.getInstance().addModel(deviceModel);

            deviceModel = DeviceModelFactory.createDeviceModel(CoreApi.getContext(), DeviceConfig.MODEL_28.getModel(), DeviceConfig.MODEL_28.getSpec());
            MiotManager.getInstance().addModel(deviceModel);

            deviceModel = DeviceModelFactory.createDeviceModel(CoreApi.getContext(), DeviceConfig.MODEL_29.getModel(), DeviceConfig.MODEL_29.getSpec());
            MiotManager.getInstance().addModel(deviceModel);

            deviceModel = DeviceModelFactory.createDeviceModel(CoreApi.getContext(), DeviceConfig.MODEL_30.getModel(), DeviceConfig.MODEL_30.getSpec());
            MiotManager.getInstance().addModel(deviceModel);

            deviceModel = DeviceModelFactory.createDeviceModel(CoreApi.getContext(), DeviceConfig.MODEL_31.getModel(), DeviceConfig.MODEL_31.getSpec());
            MiotManager.getInstance().addModel(deviceModel);

            deviceModel = DeviceModelFactory.createDeviceModel(CoreApi.getContext(), DeviceConfig.MODEL_32.getModel(), DeviceConfig.MODEL_32.getSpec());
            MiotManager.getInstance().addModel(deviceModel);

            deviceModel = DeviceModelFactory.createDeviceModel(CoreApi.getContext(), DeviceConfig.MODEL_33.getModel(), DeviceConfig.MODEL_33.getSpec());
            MiotManager.getInstance().addModel(deviceModel);

            deviceModel = DeviceModelFactory.createDeviceModel(CoreApi.getContext(), DeviceConfig.MODEL_34.getModel(), DeviceConfig.MODEL_34.getSpec());
            MiotManager.getInstance().addModel(deviceModel);

            //自定义
            deviceModel = DeviceModelFactory.createDeviceModel(CoreApi.getContext(), DeviceConfig.KSMB_WALKINGPAD_V1.getModel(), DeviceConfig.KSMB_WALKINGPAD_V1.getSpec(), KsmbWalkingpad.class);
            MiotManager.getInstance().addModel(deviceModel);
        } catch (DeviceModelException e) {
            e.printStackTrace();
        }
    }

    /**
     * Assigned in the static block below, before any outside caller can reach the getter.
     * BehaviorSubject replays the latest list to each new subscriber. It starts with no value, so
     * a subscriber sees nothing until the first emission.
     */
    private static SerializedSubject<List<AbstractDevice>, List<AbstractDevice>> deviceListSubject;

    public static SerializedSubject<List<AbstractDevice>, List<AbstractDevice>> getDeviceListSubject() {
        return deviceListSubject;
    }

    /**
     * Publishes directly on the caller's thread rather than through the message queue.
     */
    public static void notifyEmptyDeviceList() {
        getDeviceListSubject().onNext(Collections.<AbstractDevice>emptyList());
    }

    static {
        deviceListSubject = new SerializedSubject<>(BehaviorSubject.<List<AbstractDevice>>create());
    }

    /**
     * Thread whose Looper serialises all queued SDK work.
     */
    static class MessageThread extends HandlerThread {
        public MessageThread() {
            super("MessageThread", 5);
        }
    }

    /**
     * type selects the switch case in the static subscriber; payload is set only through the
     * two-argument constructor.
     */
    static class Message {
        public Message(String type) {
            this.type = type;
        }

        public Message(String type, Object payload) {
            this.type = type;
            this.payload = payload;
        }

        String type;
        Object payload;
    }

}
