/*
 * Accepts only IQ stanzas of one type; the four shared constants cover get, set, result and error.
 */
package com.xiaomi.server.xmpp.core.fitler;

import com.xiaomi.server.xmpp.core.stanza.IQ;

public class IQTypeFilter extends StanzaTypeFilter<IQ> {
	
	public static final StanzaFilter GET = new IQTypeFilter(IQ.Type.get);
	public static final StanzaFilter SET = new IQTypeFilter(IQ.Type.set);
	public static final StanzaFilter RESULT = new IQTypeFilter(IQ.Type.result);
	public static final StanzaFilter ERROR = new IQTypeFilter(IQ.Type.error);

	private final IQ.Type mType;

	public IQTypeFilter(IQ.Type type) {
		super(IQ.class);
		mType = type;
	}

	@Override
	protected boolean acceptSpecific(IQ packet) {
		// Non-IQ stanzas never get here, because the base class checks the class first.
		return packet.getType() == mType;
	}
}
