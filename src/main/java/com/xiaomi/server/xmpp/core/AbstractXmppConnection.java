/*
 * Routes stanzas for a connection whose transport is left to subclasses, which supply sendStanza.
 * Outgoing IQs, replies and messages all go through sendStanza. Incoming XML is parsed, and then
 * get and set IQs go to the handler registered under their name and namespace. Every other stanza
 * goes to each listener whose filter accepts it. sendIQ joins the two paths by registering a
 * one-shot reply listener before sending.
 */
package com.xiaomi.server.xmpp.core;

import com.xiaomi.server.xmpp.common.XmppUtil;
import com.xiaomi.server.xmpp.common.exception.XmppException;
import com.xiaomi.server.xmpp.core.fitler.IQReplyFilter;
import com.xiaomi.server.xmpp.core.fitler.StanzaFilter;
import com.xiaomi.server.xmpp.core.stanza.IQ;
import com.xiaomi.server.xmpp.core.stanza.IQRequestHandler;
import com.xiaomi.server.xmpp.core.stanza.Message;
import com.xiaomi.server.xmpp.core.stanza.Stanza;
import com.xiaomi.server.xmpp.core.stanza.StanzaListener;
import com.xiaomi.server.xmpp.core.stanza.StanzaParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class AbstractXmppConnection implements IXmppConnection {

    /**
     * Keyed by generateKey, for example "query#ns" for name "query" and namespace "ns", so a
     * second handler with the same name and namespace replaces the first.
     */
    private Map<String, IQRequestHandler> mIQRequestHandlers = new HashMap<>();
    /**
     * One listener per filter; adding under an equal filter replaces the earlier listener.
     */
    private Map<StanzaFilter, StanzaListener> mStanzaListeners = new HashMap<>();

    @Override
    public void replyIQ(IQ iq) throws XmppException {
        sendStanza(iq);
    }

    @Override
    public void sendIQ(final IQ iq, final StanzaListener listener) throws XmppException {
        final IQReplyFilter filter = new IQReplyFilter(iq);
        // Registered before sending so that a reply arriving right after the stanza goes out is
        // already matched.
        addStanzaListener(filter,
                new StanzaListener() {
                    @Override
                    public void processStanza(Stanza response) {
                        listener.processStanza(response);
                        // Removing itself after the first accepted stanza makes the caller's
                        // listener run at most once; if no stanza is ever accepted, the entry
                        // stays in the map.
                        removeStanzaListener(filter);
                    }
                });
        sendStanza(iq);
    }

    @Override
    public void sendMessage(Message message) throws XmppException{
        sendStanza(message);
    }

    @Override
    public void registerIQRequestHandler(IQRequestHandler handler) {
        final String key = XmppUtil.generateKey(handler.getName(), handler.getNamespace());
        mIQRequestHandlers.put(key, handler);
    }

    @Override
    public void unRegisterIQRequestHandler(IQRequestHandler handler) {
        String key = XmppUtil.generateKey(handler.getName(), handler.getNamespace());
        mIQRequestHandlers.remove(key);
    }

    @Override
    public void addStanzaListener(StanzaFilter filter, StanzaListener listener) {
        mStanzaListeners.put(filter, listener);
    }

    @Override
    public void removeStanzaListener(StanzaFilter filter) {
        mStanzaListeners.remove(filter);
    }

    @Override
    public void parseAndProcessStanza(String xml) throws XmppException {
        Stanza stanza = StanzaParser.parseStanza(xml);
        // A null parse result is dropped with no reply or error.
        if (stanza != null) {
            processStanza(stanza);
        }
    }

    private void processStanza(Stanza stanza) throws XmppException{
        if (stanza instanceof IQ) {
            IQ iq = (IQ) stanza;

            // Only get and set are handled here; any other IQ type falls out of the switch to
            // listener dispatch, which is how replies reach sendIQ's listeners.
            switch (iq.getType()) {
                case get:
                case set:
                    String key = XmppUtil.generateKey(iq.getName(), iq.getNamespace());
                    IQRequestHandler requestHandler = mIQRequestHandlers.get(key);
                    if (requestHandler != null) {
                        requestHandler.handleRequest(this, iq);
                        return;
                    } else {
                        // With no matching handler, the received IQ object itself is turned into a
                        // SERVICE_UNAVAILABLE error and sent back, and no listener sees it.
                        iq.setType(IQ.Type.error);
                        iq.setError(XmppError.SERVICE_UNAVAILABLE);
                        replyIQ(iq);
                        return;
                    }
            }
        }

        // Matches are collected before any listener is called because a listener may remove its
        // own entry, as sendIQ's wrapper does, which would change the map during iteration.
        List<StanzaListener> listeners = new ArrayList<>();
        for (StanzaFilter filter : mStanzaListeners.keySet()) {
            if (filter.accept(stanza)) {
                listeners.add(mStanzaListeners.get(filter));
            }
        }
        for (StanzaListener listener : listeners) {
            listener.processStanza(stanza);
        }
    }

}
