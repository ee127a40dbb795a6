package com.xiaomi.smarthome.core;

import com.xiaomi.smarthome.core.entity.account.RefreshServiceTokenResult;
import com.xiaomi.smarthome.frame.AsyncCallback;
import com.xiaomi.smarthome.frame.Error;

/**
 * What the core client asks of the app that hosts it.
 */
public interface HostApi {
    void onUnAuthorized();

    void refreshServiceToken(String sid, String userId, boolean isForceRefresh, String passToken,
            AsyncCallback<RefreshServiceTokenResult, Error> callback);
}
