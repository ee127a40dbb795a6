/*
 * Device control page. It reads the device id, a virtual flag and the model from the Intent, then
 * looks up the page URL for that model in DeviceConfig. It finishes at once if a non-virtual
 * device has no id or no URL is configured. Otherwise it adds query parameters, loads the page
 * into the injected DeviceWebView and fades out the progress overlay when loading finishes. For
 * walking pad models it clears WalkingPadOp's view flag while the page is in front and sets it
 * again on pause.
 */
package com.xiaomi.smarthome.tv.ui;

import android.animation.Animator;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.apkfuns.logutils.LogUtils;
import com.xiaomi.smarthome.tv.R;
import com.xiaomi.smarthome.tv.core.config.DeviceConfig;
import com.xiaomi.smarthome.tv.core.devices.ksmb_walkingpad_v1.WalkingPadOp;
import com.xiaomi.smarthome.tv.ui.view.DeviceWebView;

public class DeviceActivity extends BaseActivity {
    String did;
    String url;
    boolean isVirtual;
    String model;

    @InjectView(R.id.web_view) DeviceWebView webView;
    @InjectView(R.id.progress_bar) ProgressBar progressBar;
    @InjectView(R.id.progress_bar_container) FrameLayout progressBarContainer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device);
        // Must follow setContentView, since injection looks the views up in the inflated layout.
        ButterKnife.inject(this);
        did = getIntent().getStringExtra("did");
        isVirtual = getIntent().getBooleanExtra("IS_VIRTUAL", false);
        model = getIntent().getStringExtra("model");
        // An unknown model gives a null item, which leaves url null and leads to finish below.
        DeviceConfig.Item item = DeviceConfig.getItem(model);
        if (item != null) {
            url = item.getUrl();
        }

        // Virtual devices may have no did; only a real device without one is rejected.
        if (TextUtils.isEmpty(did) && !isVirtual) {
            LogUtils.d("device id is null! not virtual!");
            finish();
        } else if (TextUtils.isEmpty(url)) {
            LogUtils.d("url is null!");
            finish();
        } else {
            buildUrl();
            webView.setWebViewClient(new WebClient());
            LogUtils.d("load url: %s", url);
            webView.loadUrl(url);
        }

    }

    /**
     * Always appends with "?", so the configured URL is assumed to carry no query. A base U for a
     * real device with did "123" and an enabled walking pad becomes U?v=0&did=123&p=1.
     */
    void buildUrl() {
        if (isVirtual) {
            url += "?v=1";
        } else {
            url += "?v=0&did=" + did;
        }
        if(DeviceConfig.isWalkingPad(model))
        {
            // p reflects the per-device flag that the walkingpad URL rule switches through
            // setDidEnable and setDidDisable.
            if(WalkingPadOp.isDidEnable(did))
                url+="&p=1";
            else
                url+="&p=0";
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        webView.reload();
    }

    @Override
    protected void onResume() {
        super.onResume();
        webView.onResume();
        // The view flag is false while this page is resumed and true once it is paused.
        if(DeviceConfig.isWalkingPad(model)) {
            WalkingPadOp.setViewEnable(false);
        }
    }

    @Override
    protected void onPause() {
        if(DeviceConfig.isWalkingPad(model)) {
            WalkingPadOp.setViewEnable(true);
        }
        webView.onPause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Same teardown order as CommonWebActivity: stop, clear, detach, then destroy.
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
        did = null;
        url = null;
        super.onDestroy();
    }

    void hideProgressBar() {
        if (progressBarContainer.getVisibility() != View.INVISIBLE) {
            // Fades to alpha 0 over 256 ms and then makes the container INVISIBLE. The visibility
            // check skips the fade when the container is already hidden.
            progressBarContainer.animate().alpha(0).setDuration(256).setListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    // do nothing
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    progressBarContainer.setVisibility(View.INVISIBLE);
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    // Cancel also hides the container, so an interrupted fade does not leave it
                    // half visible.
                    progressBarContainer.setVisibility(View.INVISIBLE);
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                    // do nothing
                }
            }).start();
        }
    }

    /**
     * Adds the progress hide to DeviceWebViewClient's page-finished handling, after the superclass
     * runs.
     */
    class WebClient extends DeviceWebView.DeviceWebViewClient {

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            hideProgressBar();
        }
    }

}
