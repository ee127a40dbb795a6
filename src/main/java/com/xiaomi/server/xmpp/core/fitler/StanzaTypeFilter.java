/*
 * Base filter that checks the stanza's class, then hands the cast stanza to a subclass test.
 */
package com.xiaomi.server.xmpp.core.fitler;

import com.xiaomi.server.xmpp.core.stanza.Stanza;

public abstract class StanzaTypeFilter<T extends Stanza> implements StanzaFilter {
	
	protected final Class<T> mStanzaType;

	public StanzaTypeFilter(Class<T> type) {
		mStanzaType = type;
	}

	@Override
	public boolean accept(Stanza packet) {
		// isInstance runs first, so the unchecked cast only happens on a matching stanza.
		return mStanzaType.isInstance(packet) && acceptSpecific((T) packet);
	}

	protected abstract boolean acceptSpecific(T packet);
}
