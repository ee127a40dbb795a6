/*
 * Sets up a WebView for device pages with scripts and DOM storage enabled, and a host object
 * exposed to scripts that resizes the view. DeviceWebViewClient is not installed here; once set
 * with setWebViewClient, it offers each navigation to the default override rules in order before
 * normal loading.
 */
package com.xiaomi.smarthome.tv.ui.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.xiaomi.smarthome.tv.core.utils.web.OverrideUrlRule;
import com.xiaomi.smarthome.tv.core.utils.web.WebViewOverrideUrlRules;

import java.util.List;

/**
 * The web view of device pages: scripts on, the page's "http://localhost/api/..." links handled by
 * the app (WebViewOverrideUrlRules), and window.HOSTOBJ.show(width, height) sizing the view to
 * the page.
 */
public class DeviceWebView extends WebView {

    public DeviceWebView(Context context) {
        this(context, null);
    }

    @SuppressLint("SetJavaScriptEnabled")
    public DeviceWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        addJavascriptInterface(new HostObject(), "HOSTOBJ");
    }

    class HostObject {
        @JavascriptInterface
        public void show(final int width, final int height) {
            // JavaScript interface calls arrive on a WebView background thread, so the layout
            // change is posted to the UI thread.
            post(new Runnable() {
                @Override
                public void run() {
                    float density = getResources().getDisplayMetrics().density;
                    ViewGroup.LayoutParams params = getLayoutParams();
                    if (params != null) {
                        // Scales the values by screen density: show(300, 200) at density 2 gives
                        // 600 by 400 pixels. Without layout params, nothing changes.
                        params.width = Math.round(width * density);
                        params.height = Math.round(height * density);
                        setLayoutParams(params);
                    }
                }
            });
        }
    }

    public static class DeviceWebViewClient extends WebViewClient {
        private final List<OverrideUrlRule> mRules = WebViewOverrideUrlRules.createDefaultRules();

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // The first rule that handles the URL wins and stops loading; if no rule does, the
            // default behaviour applies.
            for (OverrideUrlRule rule : mRules) {
                if (rule.handleUrl(view, url)) {
                    return true;
                }
            }
            return super.shouldOverrideUrlLoading(view, url);
        }
    }
}
