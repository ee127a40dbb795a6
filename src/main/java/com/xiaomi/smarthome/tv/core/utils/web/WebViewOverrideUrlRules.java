/*
 * Builds the default list of URL rules for a WebView client. Each rule claims a localhost URL and
 * runs a native action in its place: going back, opening the default shop, or switching the
 * walking pad small-window flag for a device. handleUrl in the base class returns true whenever
 * matches succeeds, so a matched URL counts as handled even if the action does nothing.
 */
package com.xiaomi.smarthome.tv.core.utils.web;

import android.app.Activity;
import android.content.Context;
import android.webkit.WebView;

import com.xiaomi.smarthome.tv.core.devices.ksmb_walkingpad_v1.WalkingPadOp;
import com.xiaomi.smarthome.tv.core.shop.MiShopHelper;

import java.util.ArrayList;
import java.util.List;

public class WebViewOverrideUrlRules {

    public static List<OverrideUrlRule> createDefaultRules() {
        // An anonymous ArrayList subclass filled in its initializer. Rules are added in this
        // order: BackPress, OpenShop, WalkingPadMiniWin.
        return new ArrayList<OverrideUrlRule>() {{
            add(new BackPress());
            add(new OpenShop());
            add(new WalkingPadMiniWin());
        }};
    }

    static class WalkingPadMiniWin extends OverrideUrlRule {
        @Override
        boolean matches(String url) {
            // A prefix match, unlike the exact equals used by the other rules, so a path suffix
            // and a query string are allowed.
            return url.startsWith("http://localhost/api/walkingpad");
        }

        @Override
        void onUrlMatched(WebView webView, String url) {
            String KEY = "did=";
            int pos = url.indexOf(KEY);
            String did = url.substring(pos + KEY.length());
            // "open" is tested first, and both tests search the whole URL, including the did
            // value.
            if (url.contains("open")) {
                WalkingPadOp.setDidEnable(did);
            } else if (url.contains("close")) {
                WalkingPadOp.setDidDisable(did);
            }
        }
    }

    static class OpenShop extends OverrideUrlRule {
        @Override
        public boolean matches(String url) {
            return url.equals("http://localhost/api/openshop");
        }

        @Override
        public void onUrlMatched(WebView view, String url) {
            Context context = view.getContext();
            // If the WebView's Context is not an Activity, nothing runs, yet handleUrl still
            // reports the URL as handled.
            if (context instanceof Activity) {
                Activity activity = (Activity) context;
                MiShopHelper.openDefaultShop(activity);
            }
        }
    }

    static class BackPress extends OverrideUrlRule {
        @Override
        public boolean matches(String url) {
            return url.equals("http://localhost/api/backpress");
        }

        @Override
        public void onUrlMatched(WebView view, String url) {
            Context context = view.getContext();
            if (context instanceof Activity) {
                Activity activity = (Activity) context;
                activity.onBackPressed();
            }
        }
    }

}
