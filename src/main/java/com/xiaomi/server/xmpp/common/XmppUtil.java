/*
 * Builds a lookup key by joining a name and namespace with "#".
 */
package com.xiaomi.server.xmpp.common;

public class XmppUtil {

    public static String generateKey(String name, String namespace) {
        return name + "#" + namespace;
    }
}
