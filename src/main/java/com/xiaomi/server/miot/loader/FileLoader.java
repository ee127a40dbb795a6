/*
 * Serves and stores content as files under a miot folder on external storage, resolving each URI
 * against that root. Every read, write and check goes through resolveFile, which rejects any path
 * that canonicalizes outside the root.
 */
package com.xiaomi.server.miot.loader;

import android.content.Context;
import android.os.Environment;

import com.lanvirel.common.utils.Logger;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.FileUtils;

public class FileLoader implements ContentLoader {
	private static final String TAG = FileLoader.class.getSimpleName();

	public static final String ROOT = Environment.getExternalStorageDirectory().getPath() + "/miot";

	private Context mContext;

	public FileLoader(Context context) {
		mContext = context;
		mContext.getFilesDir().getAbsolutePath();
	}

	@Override
	public boolean isEnable(String uri) {
		try {
			File file = resolveFile(uri);
			// A directory at the path, or a path outside the root, counts as not available.
			return file.exists() && file.isFile();
		} catch (IOException e) {
			return false;
		}
	}

	@Override
	public InputStream getContent(String uri) throws IOException {
		return FileUtils.openInputStream(resolveFile(uri));
	}

	@Override
	public byte[] getContent0(String uri) throws IOException {
		return FileUtils.readFileToByteArray(resolveFile(uri));
	}

	public static void writeContent(String uri, String cotent) {
		Logger.d(TAG, "writeContent uri: " + uri);
		try {
			File file = resolveFile(uri);
			FileUtils.writeStringToFile(file, cotent, "UTF-8");
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private static File resolveFile(String uri) throws IOException {
		File root = new File(ROOT).getCanonicalFile();
		// The URI is appended directly, so it needs a leading slash. With ROOT as /sdcard/miot,
		// "a.json" becomes /sdcard/miota.json and "/../x" becomes /sdcard/x, and both are
		// rejected. The separator check also rejects a sibling such as /sdcard/miot2/a.
		File file = new File(ROOT + uri).getCanonicalFile();
		if (!file.equals(root) && !file.getPath().startsWith(root.getPath() + File.separator)) {
			throw new IOException("Path outside root: " + uri);
		}
		return file;
	}
}
