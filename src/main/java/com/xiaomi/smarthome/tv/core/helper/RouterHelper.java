/*
 * Finds, launches and queries a router companion. It checks whether a specific media-explorer
 * activity resolves and starts it through an explicit component. It also fetches the router's init
 * info over HTTP. fetchRouterInitInfo runs the request on an IO thread, parses the response and
 * checks it against the given SSID, then reports to the callback on the main thread.
 */
package com.xiaomi.smarthome.tv.core.helper;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import com.xiaomi.smarthome.tv.core.CoreApi;
import com.xiaomi.smarthome.tv.core.bean.RouterInitInfo;
import com.xiaomi.smarthome.tv.core.func.Callback1;
import com.xiaomi.smarthome.tv.core.network.HttpGetSubscriber;

import java.util.List;

import rx.Single;
import rx.SingleSubscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class RouterHelper {

    /**
     * Returns true when at least one activity resolves for the explicit component; a null or empty
     * result counts as not installed.
     */
    public static boolean isMediaExplorerInstalled() {
        Intent intent = new Intent();
        intent.setComponent(new ComponentName(mediaExplorerPackage, mainActivityClass));
        PackageManager pm = CoreApi.getContext().getPackageManager();
        List<ResolveInfo> resolveInfo = pm.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        return (resolveInfo != null && resolveInfo.size() != 0);
    }

    /**
     * The event is recorded before the launch, so it counts attempts. A launch failure, such as
     * the activity being absent, is only logged.
     */
    public static void openRouter(Context context) {
        StatHelper.recordEvent("device", "openRouter");
        try {
            Intent pi = new Intent();
            pi.setComponent(new ComponentName(mediaExplorerPackage, mainActivityClass));
            context.startActivity(pi);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    static String mediaExplorerPackage = "com.xiaomi.mitv.mediaexplorer";
    static String mainActivityClass = "com.xiaomi.mitv.mediaexplorer.xq.XQMainEntryActivity";
    static String initInfoUrl = "http://192.168.31.1/cgi-bin/luci/api/xqsystem/init_info";

    /**
     * Info is accepted only when ssid contains its routerId, e.g. ssid "Home_1A2B" with routerId
     * "1A2B". A null ssid, an unparseable response, a mismatch or any error ends in
     * callback.onFailed(-1, null). The returned Subscription lets callers cancel before delivery.
     */
    public static Subscription fetchRouterInitInfo(final String ssid, final Callback1<RouterInitInfo> callback) {
        return Single.just(ssid).flatMap(new Func1<String, Single<String>>() {
            @Override
            public Single<String> call(String ssid) {
                return requestInitInfo(ssid);
            }

            public Single<String> requestInitInfo(String ssid) {
                return Single.create(new HttpGetSubscriber(initInfoUrl));
            }
        }).map(new Func1<String, RouterInitInfo>() {
            @Override
            public RouterInitInfo call(String s) {
                return parseInfo(s);
            }

            public RouterInitInfo parseInfo(String s) {
                RouterInitInfo info = RouterInitInfo.parse(s);
                if (info == null) {
                    return null;
                }
                if (ssid != null && ssid.contains(info.routerId)) {
                    return info;
                } else {
                    return null;
                }
            }
        }).subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new SingleSubscriber<RouterInitInfo>() {
            @Override
            public void onSuccess(RouterInitInfo result) {
                deliver(result);
            }

            // A null from parseInfo arrives here as a normal success and is turned into a failure.
            public void deliver(RouterInitInfo result) {
                if (result != null) {
                    callback.onSuccess(result);
                } else {
                    callback.onFailed(-1, null);
                }
            }

            @Override
            public void onError(Throwable error) {
                error.printStackTrace();
                callback.onFailed(-1, null);
            }
        });
    }
}
