/*
 * Netty handler that serves files for GET requests. It checks that the request decoded, sanitizes
 * the URI path and asks its loaders for a stream. It then writes a header-only 200 response
 * followed by the body in chunks. Loaders are tried in order, assets first and then files. A
 * rejected request or an exception gets a plain-text error response, after which the channel is
 * closed.
 */
package com.xiaomi.server.host.netty.document;

import android.content.Context;

import com.lanvirel.common.utils.Logger;
import com.xiaomi.server.miot.loader.AssetsLoader;
import com.xiaomi.server.miot.loader.ContentLoader;
import com.xiaomi.server.miot.loader.ContentTypeHelper;
import com.xiaomi.server.miot.loader.FileLoader;

import io.netty.buffer.Unpooled;
import io.netty.channel.ChannelFutureListener;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.SimpleChannelInboundHandler;
import io.netty.handler.codec.http.DefaultFullHttpResponse;
import io.netty.handler.codec.http.DefaultHttpResponse;
import io.netty.handler.codec.http.FullHttpRequest;
import io.netty.handler.codec.http.FullHttpResponse;
import io.netty.handler.codec.http.HttpChunkedInput;
import io.netty.handler.codec.http.HttpMethod;
import io.netty.handler.codec.http.HttpResponse;
import io.netty.handler.codec.http.HttpResponseStatus;
import io.netty.handler.codec.http.HttpVersion;
import io.netty.handler.stream.ChunkedInput;
import io.netty.handler.stream.ChunkedStream;
import io.netty.util.CharsetUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/**
 * 文件服务处理类
 */
public class MiotFileServerHandler extends SimpleChannelInboundHandler<FullHttpRequest>  {

    private static final String TAG = MiotFileServerHandler.class.getSimpleName();

    /**
     * Matches a whole path that contains any of <, >, & or a double quote; such paths are refused.
     */
    private static final Pattern INSECURE_URI = Pattern.compile(".*[<>&\"].*");


    private Context mContext;

    private List<ContentLoader> mContentLoaders;

    public MiotFileServerHandler(Context context) {
        mContentLoaders = new ArrayList<>();
        mContext = context;
        initLoader();
    }

    private void initLoader() {
        AssetsLoader assetsLoader = new AssetsLoader(mContext);
        mContentLoaders.add(assetsLoader);
        FileLoader fileLoader = new FileLoader(mContext);
        mContentLoaders.add(fileLoader);
    }


    @Override
    public void channelActive(ChannelHandlerContext ctx) throws Exception {
        super.channelActive(ctx);
        Logger.d(TAG, "channelActive");
    }

    @Override
    protected void channelRead0(ChannelHandlerContext ctx, FullHttpRequest request) throws Exception {
        // The checks run in this order: a decode failure gives 400, any method other than GET
        // gives 405, a refused path gives 403, and a path that no loader provides gives 404.
        if (!request.getDecoderResult().isSuccess()) {
            sendError(ctx, HttpResponseStatus.BAD_REQUEST);
            return;
        }
        if (request.getMethod() != HttpMethod.GET) {
            sendError(ctx, HttpResponseStatus.METHOD_NOT_ALLOWED);
            return;
        }
        final String uri = request.getUri();
        // getPath drops the query and decodes percent escapes, so '/a%20b?x=1' becomes '/a b'
        // before sanitizing. A malformed URI throws here, and the exception reaches
        // exceptionCaught.
        final String path = sanitizePath(new URI(uri).getPath());
        Logger.d(TAG, "path: " + path);
        if (path == null) {
            sendError(ctx, HttpResponseStatus.FORBIDDEN);
            return;
        }
        InputStream is = getContent(path);
        if (is == null) {
            sendError(ctx, HttpResponseStatus.NOT_FOUND);
            return;
        }

        // Content-Length is the stream's available() count, read before any bytes are consumed.
        long fileLength = is.available();
        HttpResponse response = new DefaultHttpResponse(HttpVersion.HTTP_1_1, HttpResponseStatus.OK);
        response.headers().set("Content-Length", Long.valueOf(fileLength));
        String contentType = ContentTypeHelper.getContentType(path) + "; charset=\"UTF-8\"";
        Logger.d(TAG, "contentType: " + contentType);
        response.headers().set("Content-Type", contentType);

        // The response is queued without a flush; the writeAndFlush below sends the headers and
        // the body together.
        ctx.write(response);
        // Reads the stream in chunks of 32 * 1024 = 32768 bytes and ends with a last-content part.
        // Writing a ChunkedInput needs a ChunkedWriteHandler in the pipeline. On success the
        // connection is left open.
        ChunkedInput<?> input = new HttpChunkedInput(new ChunkedStream(is, 32 * 1024));
        ctx.writeAndFlush(input);
    }

    /**
     * 拒绝含有 "." 路径段或不安全字符的路径，并转换为本地分隔符
     *
     * @param uri String
     * @return String
     */
    private String sanitizePath(String uri) {
        // With '/' as the separator, '/index.html' passes unchanged. '/a/../b' and '/.hidden' both
        // contain '/.', so they return null and get 403.
        Logger.d(TAG, "sanitizePath: " + uri);
        // uri限制
        if (uri == null || uri.contains(File.separator + ".") ||
                uri.contains("." + File.separator) ||
                uri.startsWith(".") || uri.endsWith(".") ||
                INSECURE_URI.matcher(uri).matches()) {
            return null;
        }
        return uri.replace('/', File.separatorChar);
    }

    private InputStream getContent(String path) throws IOException {
        // The first loader whose isEnable accepts the path supplies the stream, so when both
        // loaders accept a path the assets loader wins. A return of null means no loader accepted
        // the path.
        for (ContentLoader contentLoader : mContentLoaders) {
            if (contentLoader.isEnable(path)) {
                return contentLoader.getContent(path);
            }
        }
        return null;
    }

    private byte[] getContent0(String path) throws IOException {
        for (ContentLoader contentLoader : mContentLoaders) {
            if (contentLoader.isEnable(path)) {
                return contentLoader.getContent0(path);
            }
        }
        return null;
    }

    private void sendError(ChannelHandlerContext ctx, HttpResponseStatus status) {
        FullHttpResponse response = new DefaultFullHttpResponse(HttpVersion.HTTP_1_1, status,
                Unpooled.copiedBuffer("Failure: " + status.toString() + "\r\n", CharsetUtil.UTF_8));

        response.headers().set("Content-Type", "text/plain; charset=UTF-8");
        // The CLOSE listener closes the channel once the error response is flushed, so every error
        // ends the connection.
        ctx.writeAndFlush(response).addListener(ChannelFutureListener.CLOSE);
    }

    @Override
    public void channelInactive(ChannelHandlerContext ctx) throws Exception {
        super.channelInactive(ctx);
        Logger.d(TAG, "channelInactive");
    }

    @Override
    public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) throws Exception {
        // The exception is first passed on to the next handler, then printed, then answered with a
        // 500 response that closes the channel.
        super.exceptionCaught(ctx, cause);
        cause.printStackTrace();
        sendError(ctx, HttpResponseStatus.INTERNAL_SERVER_ERROR);
    }
}
