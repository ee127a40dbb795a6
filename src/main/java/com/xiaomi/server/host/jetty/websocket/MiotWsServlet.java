/*
 * WebSocket servlet that turns each upgraded connection into a WsXmppConnection and hands it to a
 * single XmppServer shared by every connection of this servlet. The constructor builds that server
 * and registers InvokeHandler, GetInfoHandler, and the subscribe and unsubscribe handlers from a
 * PubsubManager. The WsEvent callbacks add a connection on connect and remove it by its remote
 * address on close or error.
 */
package com.xiaomi.server.host.jetty.websocket;

import com.xiaomi.server.miot.api.handler.GetInfoHandler;
import com.xiaomi.server.miot.api.handler.InvokeHandler;
import com.xiaomi.server.miot.api.handler.PubsubManager;
import com.xiaomi.server.xmpp.core.XmppServer;

import org.eclipse.jetty.websocket.servlet.ServletUpgradeRequest;
import org.eclipse.jetty.websocket.servlet.ServletUpgradeResponse;
import org.eclipse.jetty.websocket.servlet.WebSocketCreator;
import org.eclipse.jetty.websocket.servlet.WebSocketServlet;
import org.eclipse.jetty.websocket.servlet.WebSocketServletFactory;

public class MiotWsServlet extends WebSocketServlet {

    private static final String TAG = MiotWsServlet.class.getSimpleName();


    private XmppServer mXmppServer;


    /**
     * Creates one new connection per upgrade request, and all of them share mWsEvent. That field
     * is read only when createWebSocket runs, after construction, so it is already set even though
     * it is declared below.
     */
    private WebSocketCreator mWebSocketCreator = new WebSocketCreator() {
        @Override
        public Object createWebSocket(ServletUpgradeRequest req, ServletUpgradeResponse resp) {
            return new WsXmppConnection(mWsEvent);
        }
    };

    private WsEvent mWsEvent = new WsEvent() {
        @Override
        public void onConnect(WsXmppConnection conn) {
            mXmppServer.addConnection(conn);
        }

        @Override
        public void onClose(WsXmppConnection conn) {
            // The connection is removed by its remote address string, not by the connection
            // object.
            String addr = conn.getRemoteAddress().toString();
            mXmppServer.removeConnection(addr);
        }

        @Override
        public void onError(WsXmppConnection conn) {
            String addr = conn.getRemoteAddress().toString();
            mXmppServer.removeConnection(addr);
        }
    };


    public MiotWsServlet() {
        super();
        initXmppServer();
    }
    
    private void initXmppServer() {
        mXmppServer = new XmppServer();
        mXmppServer.registerIQRequestHandler(new InvokeHandler());
        mXmppServer.registerIQRequestHandler(new GetInfoHandler());

        // PubsubManager receives the same server instance that its handlers are registered on.
        PubsubManager pubsubManager = new PubsubManager(mXmppServer);
        mXmppServer.registerIQRequestHandler(pubsubManager.getSubscribeHandler());
        mXmppServer.registerIQRequestHandler(pubsubManager.getUnsubscribeHandler());
    }


    @Override
    public void configure(WebSocketServletFactory factory) {
        // Integer.MAX_VALUE milliseconds is about 24.8 days, so in practice idle connections are
        // not timed out.
        factory.getPolicy().setIdleTimeout(Integer.MAX_VALUE);
        factory.setCreator(mWebSocketCreator);
    }
}
