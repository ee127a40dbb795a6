/*
 * Server-side registry of connections keyed by remote address string, plus IQ handlers installed
 * on connections as they are added.
 */
package com.xiaomi.server.xmpp.core;

import com.xiaomi.server.xmpp.core.stanza.IQRequestHandler;

public interface IXmppServer {

    void registerIQRequestHandler(IQRequestHandler handler);

    void unRegisterIQRequestHandler(IQRequestHandler handler);

    IXmppConnection getConnection(String remoteAddr);

    void addConnection(IXmppConnection connection);

    void removeConnection(String remoteAddr);
}
