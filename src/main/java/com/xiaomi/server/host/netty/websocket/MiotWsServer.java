package com.xiaomi.server.host.netty.websocket;

import com.lanvirel.common.utils.Logger;
import com.xiaomi.server.miot.api.handler.GetInfoHandler;
import com.xiaomi.server.miot.api.handler.InvokeHandler;
import com.xiaomi.server.miot.api.handler.PubsubManager;
import com.xiaomi.server.xmpp.core.IXmppConnection;
import com.xiaomi.server.xmpp.core.XmppServer;

import io.netty.bootstrap.ServerBootstrap;
import io.netty.channel.Channel;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.SimpleChannelInboundHandler;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.SocketChannel;
import io.netty.channel.socket.nio.NioServerSocketChannel;
import io.netty.handler.codec.http.HttpObjectAggregator;
import io.netty.handler.codec.http.HttpServerCodec;
import io.netty.handler.codec.http.websocketx.TextWebSocketFrame;
import io.netty.handler.codec.http.websocketx.WebSocketServerProtocolHandler;

/**
 * Plain WebSocket message server at ws://host:port/websocket: each text frame is one stanza, as
 * the socket.io server's "message" event is.
 */
public class MiotWsServer {

    private static final String TAG = MiotWsServer.class.getSimpleName();

    public static final String WEBSOCKET_PATH = "/websocket";

    private final int mPort;
    private XmppServer mXmppServer;
    private EventLoopGroup mBossGroup;
    private EventLoopGroup mWorkerGroup;
    private Channel mChannel;

    public MiotWsServer(int port) {
        mPort = port;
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

    public void start() {
        mBossGroup = new NioEventLoopGroup(1);
        mWorkerGroup = new NioEventLoopGroup();
        ServerBootstrap bootstrap = new ServerBootstrap()
                .group(mBossGroup, mWorkerGroup)
                .channel(NioServerSocketChannel.class)
                .childHandler(new ChannelInitializer<SocketChannel>() {
                    @Override
                    protected void initChannel(SocketChannel ch) {
                        ch.pipeline().addLast(new HttpServerCodec(), new HttpObjectAggregator(65536),
                                new WebSocketServerProtocolHandler(WEBSOCKET_PATH), new FrameHandler());
                    }
                });
        try {
            mChannel = bootstrap.bind(mPort).sync().channel();
            Logger.d(TAG, "start websocket server: " + mPort);
        } catch (Exception e) {
            Logger.e(TAG, "start failed: " + e);
            stop();
        }
    }

    public void stop() {
        if (mChannel != null) {
            mChannel.close().syncUninterruptibly();
            mChannel = null;
        }
        if (mBossGroup != null) {
            mBossGroup.shutdownGracefully();
            mWorkerGroup.shutdownGracefully();
            mBossGroup = null;
        }
        Logger.d(TAG, "stop");
    }

    private class FrameHandler extends SimpleChannelInboundHandler<TextWebSocketFrame> {

        @Override
        public void userEventTriggered(ChannelHandlerContext ctx, Object evt) throws Exception {
            if (evt instanceof WebSocketServerProtocolHandler.HandshakeComplete) {
                mXmppServer.addConnection(new WsXmppConnection(ctx.channel()));
            }
            super.userEventTriggered(ctx, evt);
        }

        @Override
        protected void channelRead0(ChannelHandlerContext ctx, TextWebSocketFrame frame) throws Exception {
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
