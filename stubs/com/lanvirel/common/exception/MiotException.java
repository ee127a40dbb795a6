// Stand-in for the device SDK's checked exception.
package com.lanvirel.common.exception;

public class MiotException extends Exception {

    public MiotException(String message) {
        super(message);
    }
}
