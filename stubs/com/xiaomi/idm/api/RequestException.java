// Stand-in for the IDM SDK's request failure.
package com.xiaomi.idm.api;

public class RequestException extends RmiException {
    public RequestException(ResponseCode.RequestCode code) {
        super(code.getCode(), code.getMsg());
    }

    public RequestException(int code, String msg) {
        super(code, msg);
    }
}
