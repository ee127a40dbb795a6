/*
 * Result callback for plugin host calls: either a value, or an error code with text.
 */
package com.xiaomi.smarthome.device.api;

public interface Callback<T> {
    void onSuccess(T result);

    void onFailure(int error, String errorInfo);
}
