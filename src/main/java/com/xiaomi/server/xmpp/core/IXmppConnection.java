/*
 * Contract for one XMPP link: its lifecycle, IQ handler and filter-listener registration, sending
 * stanzas, and feeding raw received XML in through parseAndProcessStanza.
 */
package com.xiaomi.server.xmpp.core;

import com.xiaomi.server.xmpp.common.exception.XmppException;
import com.xiaomi.server.xmpp.core.fitler.StanzaFilter;
import com.xiaomi.server.xmpp.core.stanza.IQ;
import com.xiaomi.server.xmpp.core.stanza.IQRequestHandler;
import com.xiaomi.server.xmpp.core.stanza.Message;
import com.xiaomi.server.xmpp.core.stanza.Stanza;
import com.xiaomi.server.xmpp.core.stanza.StanzaListener;

import java.net.SocketAddress;

public interface IXmppConnection {

  void connect() throws XmppException;

  void close();

  boolean isConnected();

  SocketAddress getRemoteAddress() throws XmppException;

  void registerIQRequestHandler(IQRequestHandler handler);

  void unRegisterIQRequestHandler(IQRequestHandler handler);

  void addStanzaListener(StanzaFilter filter, StanzaListener listener);

  void removeStanzaListener(StanzaFilter filter);

  /**
   * In AbstractXmppConnection the listener is called once, for the first stanza the IQ's reply
   * filter accepts.
   */
  void sendIQ(IQ iq, final StanzaListener listener) throws XmppException;

  void replyIQ(IQ iq) throws XmppException;

  void sendMessage(Message message) throws XmppException;

  /**
   * Lowest-level send; in AbstractXmppConnection, sendIQ, replyIQ and sendMessage all end here.
   */
  void sendStanza(Stanza stanza) throws XmppException;

  void parseAndProcessStanza(String xml) throws XmppException;
}
