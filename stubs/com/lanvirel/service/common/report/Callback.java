// Stand-in for the device SDK's report callback.
package com.lanvirel.service.common.report;

public interface Callback<T> {

    void onSuccess(T result);

    void onFailure(String message);
}
