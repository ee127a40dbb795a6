/*
 * Delivers a request's cached result, fresh result, or error of type E.
 */
package com.xiaomi.smarthome.core.server.internal;

public interface NetCallback<R, E> {
    void onCache(R result);

    void onSuccess(R result);

    void onFailure(E error);
}
