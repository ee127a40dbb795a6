/*
 * Static holder for process-wide SDK state. initialize runs once: it stores the application
 * context, the config and the host API, and creates the account, network and plugin-config
 * clients. The getters then read these statics. Most getters read sConfig without a null check, so
 * calling them before initialize throws a NullPointerException; isLogEnabled is the guarded
 * exception. Device and home managers come from their own singletons rather than from fields here.
 * ClientConfig is a fluent builder with defaults, passed in once at initialization.
 */
package com.xiaomi.smarthome.core;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.xiaomi.smarthome.api.IAccountClientApi;
import com.xiaomi.smarthome.api.IDeviceClientApi;
import com.xiaomi.smarthome.api.IHomeClientApi;
import com.xiaomi.smarthome.api.INetworkClientApi;
import com.xiaomi.smarthome.api.IPluginConfigClientApi;
import com.xiaomi.smarthome.api.IPushClientApi;
import com.xiaomi.smarthome.core.account.AccountClient;
import com.xiaomi.smarthome.core.device.DeviceClientManager;
import com.xiaomi.smarthome.core.home.HomeClientManager;
import com.xiaomi.smarthome.core.network.NetworkClient;
import com.xiaomi.smarthome.core.plugin.PluginConfigClient;
import com.xiaomi.smarthome.core.server.ServerBeanUtil;
import com.xiaomi.smarthome.frame.server_compact.ServerBean;

import java.util.Locale;

public class SmartHomeClient {
    private static Context sAppContext;
    private static HostApi sHostApi;
    private static IAccountClientApi sAccountClient;
    private static INetworkClientApi sNetworkClient;
    private static IPluginConfigClientApi sPluginConfigClient;
    private static IPushClientApi sPushClientApi;
    private static ClientConfig sConfig;

    /**
     * Assigned true only as the last step of initialize, after every other static is set;
     * isInitialized reads it under the class lock.
     */
    private static volatile boolean sIsInitialized = false;

    public static IAccountClientApi getAccountClient() {
        return sAccountClient;
    }

    public static Context getAppContext() {
        return sAppContext;
    }

    public static String getAppId() {
        return sConfig.miAppID;
    }

    public static String getAppKey() {
        return sConfig.miAppKey;
    }

    public static String getChannel() {
        return sConfig.channel;
    }

    public static ClientConfig getConfig() {
        return sConfig;
    }

    public static Locale getCurrentLocale() {
        return sConfig.defaultLocale;
    }

    public static ServerBean getCurrentServer() {
        return sConfig.defaultServer;
    }

    public static String getCurrentServerEnv() {
        return sConfig.serverEnv;
    }

    public static IDeviceClientApi getDeviceManager() {
        return DeviceClientManager.getInstance();
    }

    public static boolean getEnableBackgroundPush() {
        return sConfig.enableBackgroundPush;
    }

    public static String getExtra() {
        return sConfig.extra;
    }

    public static IHomeClientApi getHomeManger() {
        return HomeClientManager.getInstance();
    }

    public static HostApi getHostApi() {
        return sHostApi;
    }

    public static IIoTDeviceInfo getIotDeviceInfo() {
        // With no device info configured, each call returns a new placeholder whose four ids are
        // all empty strings, so callers always get a non-null object.
        if (sConfig.mIotDeviceInfo == null) {
            return new IIoTDeviceInfo() {
                @Override
                public String getDeviceId() {
                    return "";
                }

                @Override
                public String getMiotDid() {
                    return "";
                }

                @Override
                public String getPartnerId() {
                    return "";
                }

                @Override
                public String getPlatformId() {
                    return "";
                }
            };
        }
        return sConfig.mIotDeviceInfo;
    }

    public static INetworkClientApi getNetworkClient() {
        return sNetworkClient;
    }

    public static IPluginConfigClientApi getPluginConfig() {
        return sPluginConfigClient;
    }

    public static IPushClientApi getPushClientApi() {
        return sPushClientApi;
    }

    public static boolean getThirdLogin() {
        return sConfig.isThirdLogin;
    }

    public static synchronized boolean isInitialized() {
        return sIsInitialized;
    }

    public static boolean isLogEnabled() {
        // The only getter that tolerates a missing config, so logging checks made before
        // initialize return false instead of throwing.
        if (sConfig == null) {
            return false;
        } else {
            return sConfig.isLogEnable;
        }
    }

    public static boolean isMainLandApk() {
        return sConfig.isMainLandApk;
    }

    public static boolean isMitvMode() {
        return sConfig.isMitvMode;
    }

    public static boolean isXiaoaiMode() {
        return sConfig.isXiaoaiMode;
    }

    /**
     * The first call wins: a later call only logs an error and returns, even with a different
     * config. The already-initialized check runs before the null checks, so a second call with
     * null arguments logs rather than throwing.
     */
    public static synchronized void initialize(Context context, ClientConfig config, HostApi coreHostApi) {
        if (sIsInitialized) {
            Log.e("SmartHomeClient", "SmartHomeClient has already been initialized!");
            return;
        } else if (context == null) {
            throw new IllegalArgumentException("context is null");
        } else if (config == null) {
            throw new IllegalArgumentException("config is null");
        } else if (coreHostApi == null) {
            throw new IllegalArgumentException("coreHostApi is null");
        }
        // Keeps the application context rather than the passed one, so this long-lived static does
        // not hold on to an Activity.
        sAppContext = context.getApplicationContext();
        sConfig = config;
        sHostApi = coreHostApi;
        sAccountClient = new AccountClient();
        sNetworkClient = new NetworkClient();
        sPluginConfigClient = new PluginConfigClient();
        // May be null, since ClientConfig defaults pushClientApi to null and the setter accepts
        // null.
        sPushClientApi = config.pushClientApi;
        // Set last so that a caller seeing true finds every field above already assigned.
        sIsInitialized = true;
    }

    public static boolean isGooglePlayChannel(){
        // Case-sensitive exact match; a null channel (setChannel accepts null) yields false rather
        // than throwing.
        return TextUtils.equals(sConfig.channel, "SmartHomeTV_GooglePlay");
    }

    /**
     * Mutable builder whose setters return this for chaining; the fields below are the defaults
     * used when a setter is never called.
     */
    public static class ClientConfig {
        private boolean isLogEnable = false;
        private String channel = "";
        private ServerBean defaultServer = ServerBeanUtil.CN_SERVER();
        private String serverEnv = "release";
        /**
         * Captured when the config object is constructed, not when initialize runs.
         */
        private Locale defaultLocale = Locale.getDefault();
        private String miAppID = "";
        private String miAppKey = "";
        private boolean isMitvMode = false;
        private boolean isXiaoaiMode = false;
        private boolean enableBackgroundPush = false;
        private boolean isThirdLogin = false;
        private boolean isMainLandApk = true;
        private IPushClientApi pushClientApi = null;
        private String extra = "smarthome-for-screen";

        /**
         * No default value; left null, it makes getIotDeviceInfo hand out the empty-string
         * placeholder.
         */
        private IIoTDeviceInfo mIotDeviceInfo;

        public ClientConfig() {
        }

        public boolean isBackgroundPushEnabled() {
            return this.enableBackgroundPush;
        }

        public ClientConfig setChannel(String channel) {
            this.channel = channel;
            return this;
        }

        public ClientConfig setDefaultLocale(Locale locale) {
            // A null locale is ignored, so the earlier value (initially the device default) stays.
            if (locale != null) {
                this.defaultLocale = locale;
            }

            return this;
        }

        public ClientConfig setDefaultServer(ServerBean server) {
            // A null server is ignored, keeping the CN server default or an earlier value.
            if (server != null) {
                this.defaultServer = server;
            }

            return this;
        }


        public ClientConfig setEnableBackgroundPush(boolean enable) {
            this.enableBackgroundPush = enable;
            return this;
        }

        /**
         * Accepts null, which replaces the default extra string.
         */
        public ClientConfig setExtra(String extra) {
            this.extra = extra;
            return this;
        }

        public ClientConfig setIotDeviceInfo(IIoTDeviceInfo iotDeviceInfo){
            mIotDeviceInfo = iotDeviceInfo;
            return this;
        }

        public ClientConfig setLogEnable(boolean enable) {
            this.isLogEnable = enable;
            return this;
        }

        public ClientConfig setMainLandApk(boolean isMainLandApk) {
            this.isMainLandApk = isMainLandApk;
            return this;
        }

        public ClientConfig setMiAppId(String appId) {
            this.miAppID = appId;
            return this;
        }

        public ClientConfig setMiAppKey(String appToken) {
            this.miAppKey = appToken;
            return this;
        }

        public ClientConfig setMitvMode(boolean enable) {
            this.isMitvMode = enable;
            return this;
        }

        public ClientConfig setPushClientApi(IPushClientApi api) {
            this.pushClientApi = api;
            return this;
        }

        public ClientConfig setServerEnv(String serverEnv) {
            // Only "release", "preview" and "at" are accepted. Anything else, including null, is
            // silently ignored; for example, "test" leaves the value at "release".
            if (TextUtils.equals(serverEnv, "release") || TextUtils.equals(serverEnv, "preview") || TextUtils.equals(serverEnv, "at")) {
                this.serverEnv = serverEnv;
            }

            return this;
        }

        public ClientConfig setThirdLogin(boolean isThirdLogin) {
            this.isThirdLogin = isThirdLogin;
            return this;
        }

        public ClientConfig setXiaoaiMode(boolean enable) {
            this.isXiaoaiMode = enable;
            return this;
        }
    }
}
