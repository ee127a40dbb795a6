/*
 * IQ subclass adding no members; its constructor just calls IQ's own.
 */
package com.xiaomi.server.xmpp.pubsub;

import com.xiaomi.server.xmpp.core.stanza.IQ;

public class Subscribe extends IQ {
	

	public Subscribe() {
		super();
	}

}
