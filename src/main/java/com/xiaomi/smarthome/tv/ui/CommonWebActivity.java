/*
 * Full-screen WebView activity that loads the URL passed in the "DEVICE_WEB_URL" extra into a
 * DeviceWebView created in code. After each page finishes, it reports the page's scroll size to
 * the page's HOSTOBJ.show JavaScript function. Lifecycle calls are forwarded to the WebView, and
 * onDestroy takes it apart before destroying it.
 */
package com.xiaomi.smarthome.tv.ui;

import android.os.Build;
import android.os.Bundle;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.apkfuns.logutils.LogUtils;
import com.xiaomi.smarthome.tv.ui.view.DeviceWebView;

public class CommonWebActivity extends BaseActivity {
    String url;
    DeviceWebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        url = getIntent().getStringExtra("DEVICE_WEB_URL");
        webView = new DeviceWebView(this);
        setContentView(webView);

        LogUtils.d("load url: %s", url);
        webView.setWebViewClient(new DeviceWebView.DeviceWebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                LogUtils.d("height: " + view.getContentHeight());
                // Passes the html element's scrollWidth and scrollHeight to window.HOSTOBJ.show,
                // which the page must have available.
                view.loadUrl("javascript:window.HOSTOBJ.show(document.getElementsByTagName('html')[0].scrollWidth, document.getElementsByTagName('html')[0].scrollHeight);");
            }
        });
        webView.loadUrl(url);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Reloads when the activity comes back from being stopped, so the page shows fresh
        // content.
        webView.reload();
    }

    @Override
    protected void onResume() {
        super.onResume();
        webView.onResume();
    }

    @Override
    protected void onPause() {
        // The WebView is paused before super.onPause, the reverse of the order used in onResume.
        webView.onPause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Teardown order: stop loading, clear history and child views, detach from the parent,
        // then destroy. Each step that can throw is wrapped so that destroy is still reached.
        if (webView != null) {
            webView.setTag(null);
            webView.stopLoading();
            webView.clearHistory();
            try {
                webView.removeAllViews();
            } catch (Exception ignored) {
            }
            webView.clearView();

            try {
                if (Build.VERSION.SDK_INT >= 21) {
                    ((ViewGroup) webView.getParent()).removeView(webView);
                }
            } catch (Exception ignored) {
            }
            webView.destroy();
            webView = null;
            url = null;
        }
        super.onDestroy();
    }
}
