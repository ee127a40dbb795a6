// Stand-in for the spec device SDK's completion callback.
package com.mi.iot.common.handler;

import com.mi.iot.common.error.IotError;

public interface CompletedHandler {

    void onSucceed();

    void onFailed(IotError error);
}
