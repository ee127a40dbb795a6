/*
 * Passes a stanza only when it is a result or error IQ whose id equals the request's id.
 */
package com.xiaomi.server.xmpp.core.fitler;

import com.xiaomi.server.xmpp.core.stanza.IQ;
import com.xiaomi.server.xmpp.core.stanza.Stanza;

public class IQReplyFilter implements StanzaFilter {
	
	private final StanzaFilter mFilter;

	public IQReplyFilter(IQ request) {
		StanzaFilter isResultOrErrorFilter = new OrFilter(IQTypeFilter.RESULT, IQTypeFilter.ERROR);
		// The request's id is read once here, so it must be set before this filter is built.
		StanzaFilter idFilter = new StanzaIdFilter(request);
		mFilter = new AndFilter(isResultOrErrorFilter, idFilter);
	}

	@Override
	public boolean accept(Stanza stanza) {
		return mFilter.accept(stanza);
	}
}
