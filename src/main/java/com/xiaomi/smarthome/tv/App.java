/*
 * Serves as the Android Application for the TV smart-home client: it enables multidex, sets up the
 * core client and shared threads, and starts the remaining services in the main process.
 * attachBaseContext runs first. onCreate then sets the static context, core config and handler
 * before initMainProcess builds the client through initSmartHomeClient and starts analytics,
 * camera, plugin and push parts. The mCoreHostApi field is handed to the client and answers its
 * token-refresh requests through one of two login APIs. Static counters track live and started
 * activities through lifecycle callbacks registered in every process.
 */
package com.xiaomi.smarthome.tv;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.text.TextUtils;
import android.util.Log;

import androidx.multidex.MultiDex;
import androidx.multidex.MultiDexApplication;

import com.xiaomi.smarthome.camera.MultCameraManager;
import com.xiaomi.smarthome.camera.panel.external.CameraPanelExternal;
import com.xiaomi.smarthome.camera.utils.MessageHandlerThread;
import com.xiaomi.smarthome.camera.utils.YiCameraAppUtil;
import com.xiaomi.smarthome.client.PushClientManager;
import com.xiaomi.smarthome.config.TvCheckCloudConfigManager;
import com.xiaomi.smarthome.core.HostApi;
import com.xiaomi.smarthome.core.SmartHomeClient;
import com.xiaomi.smarthome.core.entity.account.RefreshServiceTokenResult;
import com.xiaomi.smarthome.core.login.LoginClientManager;
import com.xiaomi.smarthome.core.login.callback.BaseLoginCallback;
import com.xiaomi.smarthome.core.plugin.PluginConfigReadyCallback;
import com.xiaomi.smarthome.core.server.ServerBeanUtil;
import com.xiaomi.smarthome.core.server.internal.plugin.util.FileUtils;
import com.xiaomi.smarthome.core.thread.ThreadUtil;
import com.xiaomi.smarthome.core.utils.SystemApi;
import com.xiaomi.smarthome.frame.AsyncCallback;
import com.xiaomi.smarthome.frame.server_compact.ServerBean;
import com.xiaomi.smarthome.framework.push.PushManager;
import com.xiaomi.smarthome.library.common.util.SharePrefsManager;
import com.xiaomi.smarthome.tv.core.CoreApi;
import com.xiaomi.smarthome.tv.core.helper.IotHelper;
import com.xiaomi.smarthome.tv.core.helper.MijiaSDKHelper;
import com.xiaomi.smarthome.tv.core.helper.StatHelper;
import com.xiaomi.smarthome.tv.core.login.LoginApi;
import com.xiaomi.smarthome.tv.core.login.ThirdLoginApi;
import com.xiaomi.smarthome.tv.core.onetrack.OneTrackAnalytics;
import com.xiaomi.smarthome.tv.core.utils.CommonUtils;
import com.xiaomi.smarthome.tv.core.utils.ProcessUtils;
import com.xiaomi.smarthome.tv.log.LogcatHelper;
import com.xiaomi.smarthome.tv.utils.BuildConfigUtils;
import com.xiaomi.smarthome.tv.utils.IIotDeviceInfoImpl;
import com.xiaomi.smarthome.tv.utils.IdmManager;
import com.xiaomi.smarthome.tv.utils.IotIdCoreUtil;
import com.xiaomi.youpin.login.entity.account.LoginMiAccount;
import com.xiaomi.youpin.login.entity.account.MiServiceTokenInfo;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class App extends MultiDexApplication {
    private static final String TAG = "SMH-App";
    /**
     * Started minus stopped activities, changed only by the lifecycle callbacks below; 0 means
     * none is visible, e.g. start A, start B, stop A leaves 1.
     */
    public static int mActivitiesCount;
    /**
     * Created minus destroyed activities, so it also counts activities that are stopped but not
     * yet destroyed.
     */
    public static int mAliveActivitiesCount;
    /**
     * Created in onCreate on the main thread, so it posts to the main looper; it is also passed to
     * YiCameraAppUtil.
     */
    protected Handler sGlobalHandler;
    /**
     * Started once in onCreate; the null check keeps a second onCreate call from starting another
     * thread.
     */
    MessageHandlerThread sGlobalWorkerThread;

    @Override
    protected void attachBaseContext(Context context) {
        super.attachBaseContext(context);
        Log.i(TAG, "attachBaseContext");
        // Loads secondary dex files before any of their classes are needed.
        MultiDex.install(this);
        // Runs this early so the watchdog is stopped before any object finalization can be timed.
        fixTimeoutException();
    }

    private void initSmartHomeClient() {
        boolean isMainLand;
        // Example: with SERVER_TAG "CN" the branch below sets isMainLand true and keeps "CN"; any
        // other tag reads the saved server_code, falling back to "CN".
        String serverCode = "CN";
        Log.i(TAG, "ServerEnv: " + "release");
        // Builds for other regions take the server code saved in settings
        if (!TextUtils.equals(BuildConfig.SERVER_TAG, "CN")) {
            isMainLand = false;
            serverCode = SharePrefsManager.getSettingString(this, "key_common_info", "server_code", "CN");
        } else {
            isMainLand = true;
        }
        Log.d(TAG, "initSmartHomeClient: serverTag = " + serverCode);
        // The chosen code picks the default server, e.g. "CN" on a mainland build.
        ServerBean currentServer = ServerBeanUtil.getCurrentServer(serverCode);
        Locale defaultLocale = Locale.getDefault();
        // mCoreHostApi is a field initializer, so it is already built when this runs, and the
        // client calls back into it for token refresh; logging follows the debug flag.
        SmartHomeClient.initialize(this, new SmartHomeClient.ClientConfig().setLogEnable(BuildConfigUtils.isDebug()).setChannel("SmartHomeTV_FENGMI").setMitvMode(true).setMainLandApk(isMainLand).setThirdLogin(BuildConfig.THIRD_LOGIN.booleanValue()).setIotDeviceInfo(new IIotDeviceInfoImpl()).setMiAppId("MI_APP_ID_PLACEHOLDER").setMiAppKey("MI_APP_KEY_PLACEHOLDER").setPushClientApi(PushClientManager.getPushClientApi()).setDefaultServer(currentServer).setDefaultLocale(defaultLocale).setServerEnv("release"), this.mCoreHostApi);
    }

    private void initMainProcess() {
        Log.d(TAG, "Enter App initMainProcess");
        Log.i(TAG, "Application initMainProcess");
        // Must precede the checks below, since isChinaMainLand reads the server the client was
        // given here.
        initSmartHomeClient();
        if (ServerBeanUtil.isChinaMainLand(SmartHomeClient.getCurrentServer())) {
            StatHelper.init();
            // Reads CoreApi's build config, which onCreate sets before calling this method.
            OneTrackAnalytics.getInstance().init(this, "ONETRACK_APP_ID_PLACEHOLDER", CoreApi.getBuildConfig().getChannel(), CoreApi.getBuildConfig().isDebug());
        }
        IotIdCoreUtil.getInstance().init(this);
        IotHelper.init(getApplicationContext());
        MijiaSDKHelper.open();
        Log.d(TAG, "initMainProcess checkAuth ");
        // A failure to delete old logs is printed and ignored so startup continues.
        try {
            LogcatHelper.getInstance(this).deleteLogFile();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Deleting the cached folders is deferred 500 ms onto the shared scheduled executor,
        // keeping the disk work off the startup thread.
        ThreadUtil.getScheduledExecutorService().schedule(new Runnable() {

            @Override
            public void run() {
                FileUtils.deleteDirectory(FileUtils.getAppFilesDir(CoreApi.getAppContext()) + File.separator + "wallpaper");
                FileUtils.deleteDirectory(FileUtils.getAppFilesDir(SmartHomeClient.getAppContext()) + File.separator + "image_resource");
            }
        }, 500, TimeUnit.MILLISECONDS);
        CameraPanelExternal.instance().setPanelType(3);
        if (ServerBeanUtil.isChinaMainLand(SmartHomeClient.getCurrentServer())) {
            TvCheckCloudConfigManager.getInstance().init(this);
        }
        AppObserveAPI.getInstance().nofityReady();
        PluginHostApiTV.instance(this);
        MultCameraManager.getInstance().init(this);
        // Once plugin config is ready, an account that is already logged in goes through the login
        // manager's success path, so login-dependent work resumes without a new sign-in.
        SmartHomeClient.getPluginConfig().isPluginReady(new PluginConfigReadyCallback() {

            @Override
            public void onReady() {
                if (SmartHomeClient.getAccountClient().isLoggedIn()) {
                    LoginClientManager.getInstance().onLoginSuccessFromApplication();
                }
            }
        });
        if (ServerBeanUtil.isChinaMainLand(SmartHomeClient.getCurrentServer())) {
            PushManager.getInstance();
        }
        // The IDM server starts only on API 21 or newer and only when the camera panel reports IDM
        // support.
        if (Build.VERSION.SDK_INT >= 21 && CameraPanelExternal.instance().getIdmSupported()) {
            IdmManager.getInstance().initIDMServer(getBaseContext());
        }
    }

    /**
     * Returns null until onCreate has run; the field is volatile so other threads see the value
     * once it is set.
     */
    public static Context sGetAndroidContext() {
        return sAppContext;
    }

    private static volatile Context sAppContext;

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before anything else so sGetAndroidContext works for code called during the rest of
        // startup.
        sAppContext = this;
        Log.i(TAG, "onCreate, versionName = " + SystemApi.getInstance().getAppVersionName(sAppContext));
        // CoreApi and its build config come first because the debug check below and
        // initMainProcess read them.
        CoreApi.init(this);
        CoreApi.setBuildConfig(BuildConfigUtils.BC.newInstance());
        // Debug builds only: leaks of SQLite objects, closeables and activities are logged, not
        // fatal.
        if (BuildConfigUtils.isDebug()) {
            StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().detectLeakedSqlLiteObjects().detectLeakedClosableObjects().detectActivityLeaks().penaltyLog().build());
        }
        if (this.sGlobalHandler == null) {
            this.sGlobalHandler = new Handler();
        }
        if (this.sGlobalWorkerThread == null) {
            this.sGlobalWorkerThread = new MessageHandlerThread("GlobalWorker");
            this.sGlobalWorkerThread.start();
        }
        YiCameraAppUtil.getInstance().init(this, this.sGlobalHandler);
        Log.d(TAG, "App initMainProcess");
        // Other processes of the app get CoreApi, the handler, the worker thread and the camera
        // util, but skip client, analytics and push setup.
        if (ProcessUtils.isMainProcess(this)) {
            initMainProcess();
        }
        // Registered in every process; the callbacks run on the main thread, so the plain static
        // counters are updated from one thread.
        registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {

            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                App.mAliveActivitiesCount++;
                Log.d(App.TAG, "Create activity count is " + App.mAliveActivitiesCount);
            }

            public void onActivityDestroyed(Activity activity) {
                App.mAliveActivitiesCount--;
                Log.d(App.TAG, "Destory activity count is " + App.mAliveActivitiesCount);
            }

            public void onActivityStarted(Activity activity) {
                App.mActivitiesCount++;
                Log.d(App.TAG, "onActivityStarted, count is " + App.mActivitiesCount);
                if (App.mActivitiesCount == 1) {
                }
            }

            public void onActivityStopped(Activity activity) {
                App.mActivitiesCount--;
                Log.d(App.TAG, "onActivityStopped, count is " + App.mActivitiesCount);
                if (App.mActivitiesCount == 0) {
                }
            }

            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            public void onActivityResumed(Activity activity) {
            }

            public void onActivityPaused(Activity activity) {
            }
        });
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        // Android does not call onTerminate on real devices, so this cleanup runs only in emulated
        // process environments.
        IotIdCoreUtil.getInstance().destory();
    }

    /**
     * Handed to SmartHomeClient in initSmartHomeClient; only refreshServiceToken does work, while
     * onUnAuthorized just logs.
     */
    private HostApi mCoreHostApi = new HostApi() {

        @Override
        public void onUnAuthorized() {
            Log.e(App.TAG, "onUnAuthorized");
        }

        @Override
        public void refreshServiceToken(final String sid, String userId, boolean isForceRefresh, String passToken, final AsyncCallback<RefreshServiceTokenResult, com.xiaomi.smarthome.frame.Error> callback) {
            // System-account logins refresh through LoginApi with only the sid; otherwise
            // ThirdLoginApi also gets userId, passToken and the app context.
            if (CommonUtils.isLoginBySystemAccount()) {
                LoginApi.getInstance().refreshServiceToken(sid, new BaseLoginCallback() {

                    @Override
                    public void onLoginFail(int error, String msg) {
                        Log.e(App.TAG, "APP onLoginFail");
                        // With a null callback the result is dropped; both branches check this
                        // before use.
                        if (callback != null) {
                            callback.onFailure(new com.xiaomi.smarthome.frame.Error(error, msg));
                        }
                    }

                    @Override
                    public void onLoginSuccess(LoginMiAccount loginMiAccount) {
                        if (callback != null) {
                            RefreshServiceTokenResult result = new RefreshServiceTokenResult();
                            result.userId = loginMiAccount.getUserId();
                            result.passToken = loginMiAccount.getPassToken();
                            // The token is looked up by the same sid that was requested; if the
                            // account holds none, the caller gets error -1 instead of a partial
                            // result.
                            MiServiceTokenInfo serviceTokenInfo = loginMiAccount.getServiceToken(sid);
                            if (serviceTokenInfo != null) {
                                result.serviceToken = serviceTokenInfo.serviceToken;
                                result.ssecurity = serviceTokenInfo.ssecurity;
                                result.timeDiff = serviceTokenInfo.timeDiff;
                                callback.onSuccess(result);
                                return;
                            }
                            callback.onFailure(new com.xiaomi.smarthome.frame.Error(-1, "miServiceTokenInfo is null"));
                        }
                    }
                });
                return;
            }
            // Same mapping as above: success copies userId, passToken and the sid's token fields,
            // and failure passes the error code and message on.
            ThirdLoginApi.getInstance().refreshServiceToken(sid, userId, passToken, App.this.getApplicationContext(), new BaseLoginCallback() {

                @Override
                public void onLoginFail(int error, String msg) {
                    Log.e(App.TAG, "APP onLoginFail");
                    if (callback != null) {
                        callback.onFailure(new com.xiaomi.smarthome.frame.Error(error, msg));
                    }
                }

                @Override
                public void onLoginSuccess(LoginMiAccount loginMiAccount) {
                    if (callback != null) {
                        RefreshServiceTokenResult result = new RefreshServiceTokenResult();
                        result.userId = loginMiAccount.getUserId();
                        result.passToken = loginMiAccount.getPassToken();
                        MiServiceTokenInfo serviceTokenInfo = loginMiAccount.getServiceToken(sid);
                        if (serviceTokenInfo != null) {
                            result.serviceToken = serviceTokenInfo.serviceToken;
                            result.ssecurity = serviceTokenInfo.ssecurity;
                            result.timeDiff = serviceTokenInfo.timeDiff;
                            callback.onSuccess(result);
                            return;
                        }
                        callback.onFailure(new com.xiaomi.smarthome.frame.Error(-1, "miServiceTokenInfo is null"));
                    }
                }
            });
        }
    };

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
    }

    private void fixTimeoutException() {
        // Only below API 24; newer versions skip the reflection entirely.
        if (Build.VERSION.SDK_INT < 24) {
            try {
                // Finds the finalizer watchdog daemon, which throws a TimeoutException when an
                // object's finalize runs too long, then calls stop on its singleton INSTANCE
                // through the superclass's hidden method.
                Class<?> aClass = Class.forName("java.lang.Daemons$FinalizerWatchdogDaemon");
                Method stop = aClass.getSuperclass().getDeclaredMethod("stop", new Class[0]);
                stop.setAccessible(true);
                Field field = aClass.getDeclaredField("INSTANCE");
                field.setAccessible(true);
                stop.invoke(field.get(null), new Object[0]);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
