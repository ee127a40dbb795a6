package com.xiaomi.server.host.netty.document;

import android.content.Context;

import com.xiaomi.server.host.netty.NettyServer;

import io.netty.channel.socket.SocketChannel;
import io.netty.handler.codec.http.HttpObjectAggregator;
import io.netty.handler.codec.http.HttpServerCodec;
import io.netty.handler.stream.ChunkedWriteHandler;

/**
 * HTTP file server. start() returns once the port is bound, so the message server can start
 * after it on the same thread.
 */
public class MiotFileServer extends NettyServer {

    private final Context mContext;

    public MiotFileServer(Context context, int port) {
        super(port);
        mContext = context;
    }

    @Override
    protected void initChannel(SocketChannel ch) {
        // The handler holds its own loaders, so each connection gets a new one.
        ch.pipeline().addLast(new HttpServerCodec(), new HttpObjectAggregator(65536),
                new ChunkedWriteHandler(), new MiotFileServerHandler(mContext));
    }
}
