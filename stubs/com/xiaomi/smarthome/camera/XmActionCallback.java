// Stand-in for the camera plugin SDK's command result callback.
package com.xiaomi.smarthome.camera;

public interface XmActionCallback {
    void onSuccess(String msg, Object data);

    void onFailed(int code, String msg);
}
