/*
 * Receives 'unsubscribe' iq requests in the 'urn:bxmp:event' namespace, parses each into an
 * Unsubscribe packet and hands it to its listener, which sends the reply. A request that does not
 * parse gets a bad-request error here and never reaches the listener.
 */
package com.xiaomi.server.miot.api.handler;

import com.lanvirel.common.utils.Logger;
import com.xiaomi.server.miot.api.packet.PacketParser;
import com.xiaomi.server.miot.api.packet.Unsubscribe;
import com.xiaomi.server.xmpp.common.exception.XmppException;
import com.xiaomi.server.xmpp.core.IXmppConnection;
import com.xiaomi.server.xmpp.core.XmppError;
import com.xiaomi.server.xmpp.core.stanza.IQ;
import com.xiaomi.server.xmpp.core.stanza.IQRequestHandler;

public class UnsubscribeHandler extends IQRequestHandler {

    private final static String TAG = UnsubscribeHandler.class.getSimpleName();

    private Listener mListener;

    public UnsubscribeHandler(Listener listener) {
        super("unsubscribe", "urn:bxmp:event", Unsubscribe.class);
        mListener = listener;
    }

    @Override
    public void handleRequest(IXmppConnection conn, IQ iq) throws XmppException {
        Logger.d(TAG, "handleRequest: " + iq.getBody());
        // A null from the parser turns the original iq itself into the error reply.
        IQ packet = PacketParser.parseIQ(iq);
        if (null == packet) {
            iq.setType(IQ.Type.error);
            iq.setError(XmppError.BAD_REQUEST);
            conn.replyIQ(iq);
        } else {
            mListener.onUnsubscribe(conn, (Unsubscribe) packet);
        }
    }

    /**
     * PubsubManager implements this; the listener answers the request itself, either at once or
     * from an asynchronous callback.
     */
    public interface Listener {
        void onUnsubscribe(IXmppConnection conn, Unsubscribe packet) throws XmppException;
    }

}
