package com.xiaomi.smarthome.tv.core.utils.web;

import android.webkit.WebView;

/**
 * WebViewClient.shouldOverrideUrlLoading() 规则
 */
public abstract class OverrideUrlRule {
    public boolean handleUrl(WebView view, String url) {
        if (matches(url)) {
            onUrlMatched(view, url);
            return true;
        }
        return false;
    }

    /* In sub class should override this see if url matches the rule */
    abstract boolean matches(String url);

    /* Do something if url matched */
    abstract void onUrlMatched(WebView webView, String url);

}
