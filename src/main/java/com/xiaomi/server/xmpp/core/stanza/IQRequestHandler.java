/*
 * Base class for handlers of incoming IQ requests, identified by a name and a namespace;
 * subclasses do the work in handleRequest, given the connection and the request. Two handlers are
 * equal when name and namespace match, whatever their IQ class, so as HashSet members or HashMap
 * keys at most one handler per name and namespace pair would be kept.
 */
package com.xiaomi.server.xmpp.core.stanza;

import android.text.TextUtils;

import com.xiaomi.server.xmpp.common.exception.XmppException;
import com.xiaomi.server.xmpp.core.IXmppConnection;

public abstract class IQRequestHandler {
	
	public static final int TIMEOUT = 10000;
	
	private static final String TAG = IQRequestHandler.class.getSimpleName();
	
	private final String mName;
	private final String mNamespace;
	private final Class<? extends IQ> mClazz;

	public IQRequestHandler(String name, String namespace, Class<? extends IQ> clazz) {
		mName = name;
		mNamespace = namespace;
		mClazz = clazz;
	}

	public String getName() {
		return mName;
	}

	public String getNamespace() {
		return mNamespace;
	}

	public Class<? extends IQ> getClazz() {
		return mClazz;
	}

	@Override
	public boolean equals(Object o) {
		if (o instanceof IQRequestHandler) {
			IQRequestHandler otherHandler = (IQRequestHandler) o;
			return TextUtils.equals(mName, otherHandler.getName()) 
					&& TextUtils.equals(mNamespace, otherHandler.getNamespace());
		}
		return false;
	}

	@Override
	public int hashCode() {
		// Combines the same two fields that equals compares, so equal handlers get equal hashes.
		return mName.hashCode() + 37 * mNamespace.hashCode();
	}

	public abstract void handleRequest(IXmppConnection connection, IQ request) throws XmppException;
}
