/*
 * Callback interface that is handed a stanza to process.
 */
package com.xiaomi.server.xmpp.core.stanza;

public interface StanzaListener {

	void processStanza(Stanza stanza);
}
