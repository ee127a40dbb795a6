/*
 * Static entry points into the shared AdvMgr instance returned by getInstance, so callers never
 * hold it themselves. listenDefaultAdv installs a listener that, on each refresh, reads ad slot 11
 * and passes it to the caller. Both open methods turn the ad's Intent into a URI string, hand it
 * to openAdv with the ad id, and then record an "openShop" stat event. The refresh, enable and
 * disable methods forward to AdvMgr, passing only the ad id where one is needed.
 */
package com.xiaomi.smarthome.tv.core.shop;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.apkfuns.logutils.LogUtils;
import com.xiaomi.smarthome.tv.core.func.Callback1;
import com.xiaomi.smarthome.tv.core.helper.StatHelper;

public class MiShopHelper {


    public static void preloadAdv() {
        // The result is discarded; the call only forces AdvMgr to be created early, before any
        // listener or open call needs it.
        AdvMgr.getInstance(AdvMgr.class);
    }

    public static void listenDefaultAdv(final Callback1<AdvMgr.Adv> callback) {
        AdvMgr.getInstance(AdvMgr.class).setAdvListener(new AdvMgr.AdvListener() {
            @Override
            public void onAdvRefreshed() {
                LogUtils.d("onAdvRefreshed");
                AdvMgr advMgr = AdvMgr.getInstance(AdvMgr.class);
                // Slot 11 is the same slot openDefaultShop opens, so the callback receives the ad
                // that the default shop action would launch.
                AdvMgr.Adv adv = advMgr.getAdv(11);
                callback.call(adv);
            }
        });
    }

    public static void removeAdvListener() {
        // Passing null clears the listener that listenDefaultAdv set.
        AdvMgr.getInstance(AdvMgr.class).setAdvListener(null);
    }


    public static void openShopAdv(Activity activity, AdvMgr.Adv adv) {
        if (null != adv && null != activity) {
            Intent intent = adv.getIntent();
            // toUri(0) flattens the Intent to a URI string with no extra flags, the form openAdv
            // takes.
            AdvMgr.getInstance(AdvMgr.class).openAdv(activity, adv.getId(), intent.toUri(0));
        }
        // Runs even when adv or activity is null, so the stat counts attempts, not successful
        // opens.
        StatHelper.recordEvent("default", "openShop");
    }


    public static void openDefaultShop(Activity activity) {
        AdvMgr.Adv adv = AdvMgr.getInstance(AdvMgr.class).getAdv(11);
        if (adv != null) {
            Intent intent = adv.getIntent();
            AdvMgr.getInstance(AdvMgr.class).openAdv(activity, adv.getId(), intent.toUri(0));
        } else {
            // Only logs; the openShop event below is still recorded.
            Log.e("Shop", "Can not get default adv.");
        }
        StatHelper.recordEvent("default", "openShop");
    }

    public static void refreshAdv(){
        AdvMgr.getInstance(AdvMgr.class).refresh();
    }
    public static void enableAdv(AdvMgr.Adv adv){
        // adv must be non-null, since its id is read directly.
        AdvMgr.getInstance(AdvMgr.class).enable(adv.getId());
    }
    public static void disableAdv(AdvMgr.Adv adv){
        AdvMgr.getInstance(AdvMgr.class).disable(adv.getId());
    }
}
