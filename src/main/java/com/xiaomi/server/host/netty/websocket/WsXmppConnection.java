/*
 * Adapts a Netty channel carrying WebSocket traffic to the XMPP connection abstraction. Each
 * outgoing stanza's string form is written as a single TextWebSocketFrame. The channel can be
 * passed to the constructor or set later. Until it is set, getRemoteAddress and sendStanza throw
 * XmppException and isConnected returns false. Otherwise isConnected reflects the channel's
 * isActive state.
 */
package com.xiaomi.server.host.netty.websocket;

import com.lanvirel.common.utils.Logger;
import com.xiaomi.server.xmpp.common.exception.XmppException;
import com.xiaomi.server.xmpp.core.AbstractXmppConnection;
import com.xiaomi.server.xmpp.core.stanza.Stanza;

import io.netty.channel.Channel;
import io.netty.handler.codec.http.websocketx.TextWebSocketFrame;

import java.net.SocketAddress;

public class WsXmppConnection extends AbstractXmppConnection {

    private static final String TAG = WsXmppConnection.class.getSimpleName();

    private Channel mChannel;

    public WsXmppConnection() {
    }

    public Channel getChannel() {
        return mChannel;
    }

    public void setChannel(Channel channel) {
        mChannel = channel;
    }

    public WsXmppConnection(Channel channel) {
        mChannel = channel;
    }

    @Override
    public SocketAddress getRemoteAddress() throws XmppException {
        if (mChannel == null) {
            throw new XmppException("client channel is null");
        }
        return mChannel.remoteAddress();
    }

    @Override
    public void connect() {

    }

    @Override
    public boolean isConnected() {
        return mChannel != null && mChannel.isActive();
    }


    @Override
    public void sendStanza(Stanza stanza) throws XmppException {
        if (mChannel == null) {
            throw new XmppException("channel is null");
        }
        Logger.d(TAG, "sendStanza: " + stanza.toString());
        // writeAndFlush is asynchronous and its future is not checked, so a normal return does not
        // mean the frame was delivered.
        mChannel.writeAndFlush(new TextWebSocketFrame(stanza.toString()));
    }

    @Override
    public void close() {
        // Needs a channel to have been set, since it is dereferenced without a check.
        mChannel.close();
    }
}
