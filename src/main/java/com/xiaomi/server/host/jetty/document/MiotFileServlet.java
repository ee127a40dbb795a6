/*
 * Servlet that answers every request by setting a response content type and copying the stream
 * returned by getContent into the response body, then closing the output stream. The constructor
 * builds an assets loader and a file loader, adding the assets loader first.
 */
package com.xiaomi.server.host.jetty.document;

import android.content.Context;
import android.text.TextUtils;

import com.lanvirel.common.utils.Logger;
import com.xiaomi.server.miot.loader.AssetsLoader;
import com.xiaomi.server.miot.loader.ContentLoader;
import com.xiaomi.server.miot.loader.ContentTypeHelper;
import com.xiaomi.server.miot.loader.FileLoader;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.io.IOUtils;

public class MiotFileServlet extends HttpServlet {

    private static final String TAG = MiotFileServlet.class.getSimpleName();

    private Context mContext;

    private List<ContentLoader> mContentLoaders;

    public MiotFileServlet(Context context) {
        // The list must exist before initLoader adds to it, which is why it is created first.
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
    public void init() throws ServletException {
        super.init();
        Logger.d(TAG, "init");
    }

    @Override
    protected void service(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
        String uri = req.getRequestURI();
        Logger.d(TAG, "uri: " + uri);
        // The request's own Content-Type is reused when it is present. When it is empty or null,
        // the type comes from ContentTypeHelper for the URI, and '; charset="UTF-8"' is appended.
        String contentType = req.getContentType();
        if (TextUtils.isEmpty(contentType)) {
            contentType = ContentTypeHelper.getContentType(uri) + "; charset=\"UTF-8\"";
        }
        resp.setContentType(contentType);
        Logger.d(TAG, "req: uri=" + uri + "\nresp: contentType=" + contentType);
        ServletOutputStream os = resp.getOutputStream();
        // The finally block closes the output stream quietly whether or not the copy throws. Any
        // exception from the copy still propagates to the container.
        try {
            IOUtils.copy(getContent(uri), os);
        } finally {
            IOUtils.closeQuietly(os);
        }
    }

    /**
     * currently serves no content
     *
     * @param uri String
     * @return always null
     * @throws IOException io异常
     */
    private InputStream getContent(String uri) throws IOException {
        return null;
    }

    @Override
    public void destroy() {
        super.destroy();
        Logger.d(TAG, "destroy");
    }
}
