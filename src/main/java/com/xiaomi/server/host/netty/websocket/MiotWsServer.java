/*
 * Serves WebSocket connections at /websocket and routes their text frames into one XmppServer
 * shared by every connection. The constructor builds that XmppServer with invoke, get-info,
 * subscribe and unsubscribe IQ handlers; the last two come from one PubsubManager. A connection is
 * registered when its handshake completes, looked up by its remote address string for each frame,
 * and removed when its channel goes inactive.
 */
package com.xiaomi.server.host.netty.websocket;

import com.xiaomi.server.host.netty.NettyServer;
import com.xiaomi.server.miot.api.handler.GetInfoHandler;
import com.xiaomi.server.miot.api.handler.InvokeHandler;
import com.xiaomi.server.miot.api.handler.PubsubManager;
import com.xiaomi.server.xmpp.core.IXmppConnection;
import com.xiaomi.server.xmpp.core.XmppServer;

import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.SimpleChannelInboundHandler;
import io.netty.channel.socket.SocketChannel;
import io.netty.handler.codec.http.HttpObjectAggregator;
import io.netty.handler.codec.http.HttpServerCodec;
import io.netty.handler.codec.http.websocketx.TextWebSocketFrame;
import io.netty.handler.codec.http.websocketx.WebSocketServerProtocolHandler;

/**
 * Plain WebSocket message server at ws://host:port/websocket: each text frame is one stanza, as
 * the socket.io server's "message" event is.
 */
public class MiotWsServer extends NettyServer {

    public static final String WEBSOCKET_PATH = "/websocket";

    private XmppServer mXmppServer;

    public MiotWsServer(int port) {
        super(port);
        initXmppServer();
    }

    private void initXmppServer() {
        mXmppServer = new XmppServer();
        mXmppServer.registerIQRequestHandler(new InvokeHandler());
        mXmppServer.registerIQRequestHandler(new GetInfoHandler());

        PubsubManager pubsubManager = new PubsubManager(mXmppServer);
        mXmppServer.registerIQRequestHandler(pubsubManager.getSubscribeHandler());
        mXmppServer.registerIQRequestHandler(pubsubManager.getUnsubscribeHandler());
    }

    @Override
    protected void initChannel(SocketChannel ch) {
        // The codec and aggregator first turn bytes into full HTTP requests, which the protocol
        // handler needs to perform the upgrade at WEBSOCKET_PATH. After the upgrade, only text
        // frames are taken by FrameHandler.
        ch.pipeline().addLast(new HttpServerCodec(), new HttpObjectAggregator(65536),
                new WebSocketServerProtocolHandler(WEBSOCKET_PATH), new FrameHandler());
    }

    private class FrameHandler extends SimpleChannelInboundHandler<TextWebSocketFrame> {

        @Override
        public void userEventTriggered(ChannelHandlerContext ctx, Object evt) throws Exception {
            if (evt instanceof WebSocketServerProtocolHandler.HandshakeComplete) {
                // Registering here rather than on channel activation means only upgraded sockets
                // become connections.
                mXmppServer.addConnection(new WsXmppConnection(ctx.channel()));
            }
            super.userEventTriggered(ctx, evt);
        }

        @Override
        protected void channelRead0(ChannelHandlerContext ctx, TextWebSocketFrame frame) throws Exception {
            // Frames from an address with no registered connection are dropped.
            IXmppConnection connection = mXmppServer.getConnection(ctx.channel().remoteAddress().toString());
            if (connection != null) {
                connection.parseAndProcessStanza(frame.text());
            }
        }

        @Override
        public void channelInactive(ChannelHandlerContext ctx) throws Exception {
            mXmppServer.removeConnection(ctx.channel().remoteAddress().toString());
            super.channelInactive(ctx);
        }
    }
}
