/*
 * Adapts a Jetty WebSocket session to the XMPP connection base class. Incoming text frames are
 * parsed and processed as stanzas, and outgoing stanzas are sent as their string form. The session
 * is captured on connect, and connect, close and error events are forwarded to the WsEvent given
 * at construction. Binary frames are only logged.
 */
package com.xiaomi.server.host.jetty.websocket;

import com.lanvirel.common.utils.Logger;
import com.xiaomi.server.xmpp.common.exception.XmppException;
import com.xiaomi.server.xmpp.core.AbstractXmppConnection;
import com.xiaomi.server.xmpp.core.stanza.Stanza;

import java.io.IOException;
import java.net.SocketAddress;

import org.eclipse.jetty.websocket.api.Session;
import org.eclipse.jetty.websocket.api.WebSocketListener;

/**
 *  websocket 基本实现
 */
public class WsXmppConnection extends AbstractXmppConnection implements WebSocketListener {

    private static final String TAG = WsXmppConnection.class.getSimpleName();

    private Session mSession;

    private WsEvent mWsEvent;

    public WsXmppConnection(WsEvent wsEvent) {
        mWsEvent = wsEvent;
    }

    public WsEvent getWsEvent() {
        return mWsEvent;
    }

    public void setWsEvent(WsEvent mWsEvent) {
        this.mWsEvent = mWsEvent;
    }

    @Override
    public boolean isConnected() {
        // Returns false until onWebSocketConnect has stored a session.
        return mSession != null && mSession.isOpen();
    }

    @Override
    public SocketAddress getRemoteAddress() {
        // Returns null until onWebSocketConnect has stored a session.
        return mSession != null ? mSession.getRemoteAddress() : null;
    }

    @Override
    public void connect() {

    }

    @Override
    public void sendStanza(Stanza stanza) {
        try {
            Logger.d(TAG, "sendStanza: " + stanza.toString());
            // Requires a session stored by onWebSocketConnect. sendString blocks until the text is
            // sent; on an IOException the error is printed and the stanza is not resent.
            mSession.getRemote().sendString(stanza.toString());
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void close() {
        if (mSession != null) {
            mSession.close();
        }
    }

    @Override
    public void onWebSocketConnect(Session sess) {
        Logger.d(TAG, "onConnect");
        // Raises the session's idle timeout to Integer.MAX_VALUE ms, matching the servlet's
        // policy. The session is stored before onConnect runs, so the listener receives an object
        // that already reports itself connected.
        sess.setIdleTimeout(Integer.MAX_VALUE);
        mSession = sess;
        mWsEvent.onConnect(this);
    }

    @Override
    public void onWebSocketBinary(byte[] payload, int offset, int len) {
        Logger.e(TAG, "currently no binary implement");
    }

    @Override
    public void onWebSocketText(String message) {
        Logger.d(TAG, "onMessage: " + message);
        try {
            parseAndProcessStanza(message);
        } catch (XmppException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onWebSocketClose(int statusCode, String reason) {
        Logger.d(TAG, "onClose: " + statusCode + " " + reason);
        mWsEvent.onClose(this);
    }

    @Override
    public void onWebSocketError(Throwable cause) {
        Logger.e(TAG, "onError");
        cause.printStackTrace();
        mWsEvent.onError(this);
    }

}
