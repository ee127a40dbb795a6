/*
 * Subtype of XmppException carrying either a message or a wrapped cause.
 */
package com.xiaomi.server.xmpp.common.exception;

public class NotConnectedException extends XmppException {

    public NotConnectedException(String message) {
        super(message);
    }

    public NotConnectedException(Throwable cause) {
        super(cause);
    }
}
