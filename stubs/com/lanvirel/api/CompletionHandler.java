// Stand-in for the device SDK's plain completion callback.
package com.lanvirel.api;

public interface CompletionHandler {

    void onSucceed();

    void onFailed(int errorCode, String description);
}
