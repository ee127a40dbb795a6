/*
 * Declares an empty class with no fields or methods.
 */
package com.xiaomi.server.xmpp.pubsub;

public class PubsubManager {

	
}
