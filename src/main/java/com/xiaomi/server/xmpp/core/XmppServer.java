/*
 * Keeps the server's IQ handlers and its live connections, keyed by the string form of each
 * connection's remote address. Adding a connection copies the current handlers onto it once.
 * Handlers registered later reach only connections added afterwards.
 */
package com.xiaomi.server.xmpp.core;

import com.xiaomi.server.xmpp.common.exception.XmppException;
import com.xiaomi.server.xmpp.core.stanza.IQRequestHandler;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class XmppServer implements IXmppServer {

    private List<IQRequestHandler> mIQRequestHandlers = new ArrayList<>();
    private Map<String, IXmppConnection> mConnections = new ConcurrentHashMap<>();

    @Override
    public void registerIQRequestHandler(IQRequestHandler handler) {
        // Duplicates by equals are skipped, so each handler is copied at most once onto each new
        // connection.
        if (!mIQRequestHandlers.contains(handler)) {
            mIQRequestHandlers.add(handler);
        }
    }

    @Override
    public void unRegisterIQRequestHandler(IQRequestHandler handler) {
        mIQRequestHandlers.remove(handler);
    }

    @Override
    public IXmppConnection getConnection(String remoteAddr) {
        // Null is answered directly because ConcurrentHashMap.get rejects a null key.
        if (remoteAddr == null) {
            return null;
        }
        return mConnections.get(remoteAddr);
    }

    @Override
    public void addConnection(IXmppConnection connection) {
        try {
            String remoteAddr = connection.getRemoteAddress().toString();
            // If a connection is already stored under this address, the new one is neither stored
            // nor given handlers; the first stays until removeConnection.
            if (!mConnections.containsKey(remoteAddr)) {
                for (IQRequestHandler handler : mIQRequestHandlers) {
                    connection.registerIQRequestHandler(handler);
                }
                mConnections.put(remoteAddr, connection);
            }
        } catch (XmppException e) {
            // If the address cannot be read, the connection is not added and the failure is only
            // printed.
            e.printStackTrace();
        }
    }

    @Override
    public void removeConnection(String remoteAddr) {
        mConnections.remove(remoteAddr);
    }

}
