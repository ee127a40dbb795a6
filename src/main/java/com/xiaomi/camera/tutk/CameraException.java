/*
 * Checked exception that carries a numeric error code in mError alongside its message;
 * CameraClient passes both to the listener's onError.
 */
package com.xiaomi.camera.tutk;

public class CameraException extends Exception {
    int mError;
    private static final long serialVersionUID = 403691263434338662L;
    public CameraException(int error, String string) {
        super(string);
        this.mError = error;
    }

}
