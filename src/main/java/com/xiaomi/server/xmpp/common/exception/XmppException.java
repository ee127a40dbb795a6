/*
 * Checked exception used throughout this code, built from a message or a cause.
 */
package com.xiaomi.server.xmpp.common.exception;

public class XmppException extends Exception {

    public XmppException(String message) {
        super(message);
    }

    public XmppException(Throwable cause) {
        super(cause);
    }
}
