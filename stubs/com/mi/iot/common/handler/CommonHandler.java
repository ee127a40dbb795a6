// Stand-in for the spec device SDK's result callback.
package com.mi.iot.common.handler;

import com.mi.iot.common.error.IotError;

public interface CommonHandler<T> {

    void onSucceed(T result);

    void onFailed(IotError error);
}
