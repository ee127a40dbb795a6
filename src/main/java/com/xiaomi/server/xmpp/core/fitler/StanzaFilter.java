/*
 * Single predicate that decides whether a stanza passes; the other filters compose through it.
 */
package com.xiaomi.server.xmpp.core.fitler;

import com.xiaomi.server.xmpp.core.stanza.Stanza;

public interface StanzaFilter {

	boolean accept(Stanza packet);
}
