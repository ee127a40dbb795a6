package com.xiaomi.server.host.netty.document;

import android.content.Context;

import com.lanvirel.common.utils.Logger;

import io.netty.bootstrap.ServerBootstrap;
import io.netty.channel.Channel;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.SocketChannel;
import io.netty.channel.socket.nio.NioServerSocketChannel;
import io.netty.handler.codec.http.HttpObjectAggregator;
import io.netty.handler.codec.http.HttpServerCodec;
import io.netty.handler.stream.ChunkedWriteHandler;

/**
 * HTTP file server. start() returns once the port is bound, so the message server can start
 * after it on the same thread.
 */
public class MiotFileServer {

    private static final String TAG = MiotFileServer.class.getSimpleName();

    private final Context mContext;
    private final int mPort;
    private EventLoopGroup mBossGroup;
    private EventLoopGroup mWorkerGroup;
    private Channel mChannel;

    public MiotFileServer(Context context, int port) {
        mContext = context;
        mPort = port;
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
                        // The handler holds its own loaders, so each connection gets a new one.
                        ch.pipeline().addLast(new HttpServerCodec(), new HttpObjectAggregator(65536),
                                new ChunkedWriteHandler(), new MiotFileServerHandler(mContext));
                    }
                });
        try {
            mChannel = bootstrap.bind(mPort).sync().channel();
            Logger.d(TAG, "start file server: " + mPort);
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
}
