/*
 * Builds a web view that loads the notification page named by ExternalParams and routes the page's
 * navigations to a NotificationWebViewClient, which reports the end to the listener. The URL and
 * the cancel flag travel between screens as two Intent extras, written by putExternalParams and
 * read back by getExternalParams. The Builder collects context, params and listener before the
 * private constructor runs.
 */
package com.xiaomi.passport.uicontroller;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.webkit.WebView;

/** The web view that shows a notification page of the sign-in service and reports how it ended. */
public class NotificationWebView extends WebView {
    private final ExternalParams params;

    private NotificationWebView(Context context, ExternalParams params,
                                NotificationWebViewClient.NotificationEndListener listener) {
        super(context);
        this.params = params;
        // The client is set before loadUrl, so navigations from the page reach the listener.
        getSettings().setJavaScriptEnabled(true);
        setWebViewClient(new NotificationWebViewClient(listener));
        // With null params or an empty URL nothing loads; callers learn this from isValid.
        if (isValid()) {
            loadUrl(params.url);
        }
    }

    public boolean isValid() {
        return params != null && !TextUtils.isEmpty(params.url);
    }

    public static void putExternalParams(Intent intent, ExternalParams params) {
        intent.putExtra("notification_url", params.url);
        intent.putExtra("notification_cancelable", params.cancelable);
    }

    /** Null when the Intent names no page. */
    public static ExternalParams getExternalParams(Intent intent) {
        String url = intent.getStringExtra("notification_url");
        // An Intent that carries the URL but no flag counts as cancelable.
        return url == null ? null : new ExternalParams(url, intent.getBooleanExtra("notification_cancelable", true));
    }

    public static class ExternalParams {
        public final String url;
        public final boolean cancelable;

        public ExternalParams(String url, boolean cancelable) {
            this.url = url;
            this.cancelable = cancelable;
        }
    }

    public static class Builder {
        private Context context;
        private ExternalParams params;
        private NotificationWebViewClient.NotificationEndListener listener;

        public Builder setContext(Context context) {
            this.context = context;
            return this;
        }

        public Builder setExternalParams(ExternalParams params) {
            this.params = params;
            return this;
        }

        public Builder setEndListener(NotificationWebViewClient.NotificationEndListener listener) {
            this.listener = listener;
            return this;
        }

        public NotificationWebView build() {
            // Unset fields pass through as null; null params give a view that loads nothing.
            return new NotificationWebView(context, params, listener);
        }
    }
}
