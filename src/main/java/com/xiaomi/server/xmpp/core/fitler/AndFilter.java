/*
 * Accepts a stanza only if every wrapped filter accepts it, stopping at the first rejection.
 */
package com.xiaomi.server.xmpp.core.fitler;

import com.xiaomi.server.xmpp.core.stanza.Stanza;

import java.util.Arrays;
import java.util.List;

public class AndFilter implements StanzaFilter {
	
	protected final List<StanzaFilter> mFilters;
	
	public AndFilter(StanzaFilter... filters) {
		mFilters = Arrays.asList(filters);
	}

	@Override
	public boolean accept(Stanza stanza) {
		for (StanzaFilter filter : mFilters) {
			if (!filter.accept(stanza)) {
				return false;
			}
		}
		// Also reached when no filters were given, so an empty AndFilter accepts everything.
		return true;
	}
}
