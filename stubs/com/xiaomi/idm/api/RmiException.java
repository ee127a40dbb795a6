// Stand-in for the IDM SDK's remote-call exception.
package com.xiaomi.idm.api;

import java.util.concurrent.ExecutionException;

public class RmiException extends Exception {
    private final int code;

    public RmiException(int code, String msg) {
        super(msg);
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    public static RmiException createException(Throwable t) {
        Throwable cause = t instanceof ExecutionException && t.getCause() != null ? t.getCause() : t;
        if (cause instanceof RmiException) {
            return (RmiException) cause;
        }
        return new RmiException(-1, String.valueOf(cause));
    }
}
