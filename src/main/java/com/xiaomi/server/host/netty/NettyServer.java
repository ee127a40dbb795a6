/*
 * Base for the netty servers: subclasses supply each connection's pipeline through initChannel,
 * which the bootstrap's ChannelInitializer calls for every accepted socket. start() builds a
 * one-thread boss group that accepts connections and a default-size worker group for I/O, then
 * blocks on the bind. A failed bind is logged and cleaned up through stop(). stop() closes the
 * listening channel and shuts both groups down; when already stopped it only logs.
 */
package com.xiaomi.server.host.netty;

import com.lanvirel.common.utils.Logger;

import io.netty.bootstrap.ServerBootstrap;
import io.netty.channel.Channel;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.SocketChannel;
import io.netty.channel.socket.nio.NioServerSocketChannel;

/**
 * A netty server on one port; each connection's pipeline comes from initChannel. start() returns
 * once the port is bound.
 */
public abstract class NettyServer {

    private final String mTag = getClass().getSimpleName();
    private final int mPort;
    private EventLoopGroup mBossGroup;
    private EventLoopGroup mWorkerGroup;
    private Channel mChannel;

    protected NettyServer(int port) {
        mPort = port;
    }

    protected abstract void initChannel(SocketChannel ch);

    public void start() {
        mBossGroup = new NioEventLoopGroup(1);
        mWorkerGroup = new NioEventLoopGroup();
        ServerBootstrap bootstrap = new ServerBootstrap()
                .group(mBossGroup, mWorkerGroup)
                .channel(NioServerSocketChannel.class)
                .childHandler(new ChannelInitializer<SocketChannel>() {
                    @Override
                    protected void initChannel(SocketChannel ch) {
                        NettyServer.this.initChannel(ch);
                    }
                });
        try {
            // sync() blocks the caller until the port is bound; a failed bind throws here.
            mChannel = bootstrap.bind(mPort).sync().channel();
            Logger.d(mTag, "start: " + mPort);
        } catch (Exception e) {
            Logger.e(mTag, "start failed: " + e);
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
            // Only mBossGroup is checked and cleared, since start() sets both groups together.
            mBossGroup = null;
        }
        Logger.d(mTag, "stop");
    }
}
