/*
 * Accepts stanzas whose id equals a fixed id, taken either from a string or from an existing
 * stanza.
 */
package com.xiaomi.server.xmpp.core.fitler;

import android.text.TextUtils;

import com.xiaomi.server.xmpp.core.stanza.Stanza;

public class StanzaIdFilter implements StanzaFilter {
	
	private final String mStanzaId;

	public StanzaIdFilter(String stanzaId) {
		mStanzaId = stanzaId;
	}

	public StanzaIdFilter(Stanza packet) {
		mStanzaId = packet.getId();
	}

	@Override
	public boolean accept(Stanza packet) {
		// TextUtils.equals treats two null ids as equal.
		return TextUtils.equals(packet.getId(), mStanzaId);
	}
}
