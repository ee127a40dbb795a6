/*
 * Common contract for checking, streaming or fully reading content addressed by a URI path.
 */
package com.xiaomi.server.miot.loader;

import java.io.IOException;
import java.io.InputStream;

public interface ContentLoader {
	public abstract boolean isEnable(String uri);

	public abstract InputStream getContent(String uri) throws IOException;

	public abstract byte[] getContent0(String uri) throws IOException;
}
