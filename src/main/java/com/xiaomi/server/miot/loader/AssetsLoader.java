/*
 * Serves content from the application's bundled assets, mapping a URI path to an asset name by
 * dropping its leading slash.
 */
package com.xiaomi.server.miot.loader;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class AssetsLoader implements ContentLoader {
	private static final String TAG = AssetsLoader.class.getSimpleName();
	private Context mContext;

	public AssetsLoader(Context context) {
		mContext = context;
	}

	@Override
	public boolean isEnable(String uri) {
		// Probes by opening the asset and closing it at once, and any IOException, such as a
		// missing asset, reports false.
		boolean isEnable = true;
		InputStream in = null;
		try {
			in = mContext.getAssets().open(getAssetsPath(uri));
		} catch (IOException e) {
			isEnable = false;
			e.printStackTrace();
		} finally {
			IOUtils.closeQuietly(in);
		}
		return isEnable;
	}

	@Override
	public InputStream getContent(String uri) throws IOException {
		// Returns an open stream that the caller must close.
		return mContext.getAssets().open(getAssetsPath(uri));
	}

	@Override
	public byte[] getContent0(String uri) throws IOException {
		InputStream in = mContext.getAssets().open(getAssetsPath(uri));
		try {
			return IOUtils.toByteArray(in);
		} finally {
			IOUtils.closeQuietly(in);
		}
	}

	private String getAssetsPath(String uri) {
		String path = null;
		// Asset names are relative, so "/web/index.html" becomes "web/index.html". A null URI, or
		// one without a leading slash, yields null.
		if (uri != null && uri.startsWith("/")) {
			path = uri.substring(1);
		}
		return path;
	}
}
