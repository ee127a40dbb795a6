/*
 * Wraps one IXmppConnection for client use, keeping its own list of IQ handlers and forwarding
 * every send, reply and parse call to the current connection. Each forwarding call throws
 * XmppException while no connection is set, so setConnection must come first. Handlers reach a
 * connection only inside setConnection.
 */
package com.xiaomi.server.xmpp.core;

import com.xiaomi.server.xmpp.common.exception.XmppException;
import com.xiaomi.server.xmpp.core.stanza.IQ;
import com.xiaomi.server.xmpp.core.stanza.IQRequestHandler;
import com.xiaomi.server.xmpp.core.stanza.Message;
import com.xiaomi.server.xmpp.core.stanza.StanzaListener;

import java.net.SocketAddress;
import java.util.ArrayList;
import java.util.List;

public class XmppClient implements IXmppClient {

  private static final String TAG = XmppClient.class.getSimpleName();

  private IXmppConnection mXmppConnection;
  /**
   * Handlers kept here are not on any connection until the next setConnection call.
   */
  private List<IQRequestHandler> mIQRequestHandlers = new ArrayList<>();

  @Override
  public IXmppConnection getConnection() {
    return mXmppConnection;
  }

  @Override
  public void setConnection(IXmppConnection connection) {
    mXmppConnection = connection;
    // Replays every buffered handler onto the new connection; any previous connection keeps
    // whatever it had.
    for (IQRequestHandler handler : mIQRequestHandlers) {
      mXmppConnection.registerIQRequestHandler(handler);
    }
  }

  @Override
  public SocketAddress getRemoteAddress() throws XmppException {
    if (mXmppConnection == null) {
      throw new XmppException("connection is null");
    }
    return mXmppConnection.getRemoteAddress();
  }

  @Override
  public void registerIQRequestHandler(IQRequestHandler handler) {
      // Only records the handler; a connection that is already set does not get it until
      // setConnection runs again.
      mIQRequestHandlers.add(handler);
  }

  @Override
  public void unRegisterIQRequestHandler(IQRequestHandler handler) {
      // Removes from the list only, by equals; a handler already registered on the current
      // connection stays there.
      mIQRequestHandlers.remove(handler);
  }

  @Override
  public void sendIQ(IQ iq, StanzaListener listener) throws XmppException {
    if (mXmppConnection == null) {
      throw new XmppException("connection is null");
    }
    mXmppConnection.sendIQ(iq, listener);
  }

  @Override
  public void replyIQ(IQ iq) throws XmppException {
    if (mXmppConnection == null) {
      throw new XmppException("connection is null");
    }
    mXmppConnection.replyIQ(iq);
  }

  @Override
  public void sendMessage(Message message) throws XmppException {
    if (mXmppConnection == null) {
      throw new XmppException("connection is null");
    }
    mXmppConnection.sendMessage(message);
  }

  @Override
  public void parseAndProcessStanza(String xml) throws XmppException {
    if (mXmppConnection == null) {
      throw new XmppException("connection is null");
    }
    mXmppConnection.parseAndProcessStanza(xml);
  }

}
