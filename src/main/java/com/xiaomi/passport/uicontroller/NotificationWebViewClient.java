package com.xiaomi.passport.uicontroller;

import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Watches the notification page for its end: a URL with passToken and userId signs in, one with
 * authCode hands the URL on for an auth exchange, one ending in /cancel cancels.
 */
public class NotificationWebViewClient extends WebViewClient {
    public interface NotificationEndListener {
        void onNotificationLogin(String passToken, String userId);

        void onNotificationAuth(String authCode);

        void onNotificationCancelled();
    }

    private final NotificationEndListener listener;

    public NotificationWebViewClient(NotificationEndListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        Uri uri = Uri.parse(url);
        String passToken = uri.getQueryParameter("passToken");
        String userId = uri.getQueryParameter("userId");
        if (passToken != null && userId != null) {
            listener.onNotificationLogin(passToken, userId);
        } else if (uri.getQueryParameter("authCode") != null) {
            listener.onNotificationAuth(url);
        } else if (uri.getPath() != null && uri.getPath().endsWith("/cancel")) {
            listener.onNotificationCancelled();
        } else {
            return false;
        }
        return true;
    }
}
