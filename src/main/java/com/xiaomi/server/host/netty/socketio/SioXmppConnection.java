/*
 * Adapts a Socket.IO client to the XMPP connection abstraction. Outgoing stanzas are serialized
 * with toString and emitted as "message" events, which is the event name MiotSioServer listens on
 * for incoming text. The client can be passed to the constructor or set later. Until it is set,
 * getRemoteAddress and sendStanza throw XmppException and isConnected returns false.
 */
package com.xiaomi.server.host.netty.socketio;

import com.corundumstudio.socketio.SocketIOClient;
import com.lanvirel.common.utils.Logger;
import com.xiaomi.server.xmpp.common.exception.XmppException;
import com.xiaomi.server.xmpp.core.AbstractXmppConnection;
import com.xiaomi.server.xmpp.core.stanza.Stanza;

import java.net.SocketAddress;

public class SioXmppConnection extends AbstractXmppConnection {
    private static final String TAG = SioXmppConnection.class.getSimpleName();

    private SocketIOClient mClient;

    public SioXmppConnection() {

    }

    public SioXmppConnection(SocketIOClient client) {
        mClient = client;
    }

    public SocketIOClient getClient() {
        return mClient;
    }

    public void setClient(SocketIOClient client) {
        mClient = client;
    }

    @Override
    public SocketAddress getRemoteAddress() throws XmppException {
        if (mClient == null) {
            throw new XmppException("channel is null");
        }
        return mClient.getRemoteAddress();
    }

    @Override
    public void connect() throws XmppException {
    }

    @Override
    public boolean isConnected() {
        return  mClient != null && mClient.isChannelOpen();
    }


    @Override
    public void sendStanza(Stanza stanza) throws XmppException {
        if (mClient == null) {
            throw new XmppException("channel is null");
        }

        Logger.d(TAG, "sendStanza: " + stanza.toString());
        mClient.sendEvent("message", stanza.toString());
    }

    @Override
    public void close() {
        // Needs a client to have been set; unlike sendStanza, there is no null check here.
        mClient.disconnect();
    }
}
