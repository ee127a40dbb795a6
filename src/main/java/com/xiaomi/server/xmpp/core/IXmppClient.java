/*
 * Client-side contract around one replaceable connection, offering the same handler, send, reply
 * and parse calls as the connection itself, plus its remote address.
 */
package com.xiaomi.server.xmpp.core;

import com.xiaomi.server.xmpp.common.exception.XmppException;
import com.xiaomi.server.xmpp.core.stanza.IQ;
import com.xiaomi.server.xmpp.core.stanza.IQRequestHandler;
import com.xiaomi.server.xmpp.core.stanza.Message;
import com.xiaomi.server.xmpp.core.stanza.StanzaListener;

import java.net.SocketAddress;

public interface IXmppClient {

    IXmppConnection getConnection();

    void setConnection(IXmppConnection connection);

    /**
     * Declared to throw so an implementation can report that no connection is set, as XmppClient
     * does.
     */
    SocketAddress getRemoteAddress() throws XmppException;

    void registerIQRequestHandler(IQRequestHandler handler);

    void unRegisterIQRequestHandler(IQRequestHandler handler);

    void sendIQ(IQ iq, StanzaListener listener) throws XmppException;

    void replyIQ(IQ iq) throws XmppException;

    void sendMessage(Message message) throws XmppException;

    void parseAndProcessStanza(String xml) throws XmppException;
}
