/*
 * Accepts a stanza as soon as any wrapped filter accepts it, trying them in order.
 */
package com.xiaomi.server.xmpp.core.fitler;

import com.xiaomi.server.xmpp.core.stanza.Stanza;

import java.util.Arrays;
import java.util.List;

public class OrFilter implements StanzaFilter {
	
	protected final List<StanzaFilter> mFilters;

	public OrFilter(StanzaFilter... filters) {
		mFilters = Arrays.asList(filters);
	}

	@Override
	public boolean accept(Stanza packet) {
		for (StanzaFilter filter : mFilters) {
			if (filter.accept(packet)) {
				return true;
			}
		}
		// With no filters given, every stanza is rejected.
		return false;
	}
}
