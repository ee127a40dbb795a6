/*
 * Bridges a Socket.IO server to an XMPP stanza processor. The constructor first builds an
 * XmppServer and registers IQ handlers for invoke, getInfo and pubsub subscribe and unsubscribe.
 * It then configures a Socket.IO server on the given port that accepts polling and websocket
 * transports. Each connecting client is wrapped in a SioXmppConnection and added to the
 * XmppServer. Text from "message" events is routed to that connection by the client's remote
 * address string, and the connection is removed by that string on disconnect. Nothing listens
 * until start is called.
 */
package com.xiaomi.server.host.netty.socketio;

import android.util.Log;

import com.corundumstudio.socketio.AckRequest;
import com.corundumstudio.socketio.Configuration;
import com.corundumstudio.socketio.SocketIOClient;
import com.corundumstudio.socketio.SocketIOServer;
import com.corundumstudio.socketio.Transport;
import com.corundumstudio.socketio.listener.ConnectListener;
import com.corundumstudio.socketio.listener.DataListener;
import com.corundumstudio.socketio.listener.DisconnectListener;
import com.lanvirel.common.utils.Logger;
import com.xiaomi.server.miot.api.handler.GetInfoHandler;
import com.xiaomi.server.miot.api.handler.InvokeHandler;
import com.xiaomi.server.miot.api.handler.PubsubManager;
import com.xiaomi.server.xmpp.core.IXmppConnection;
import com.xiaomi.server.xmpp.core.XmppServer;

public class MiotSioServer {

    private static final String TAG = MiotSioServer.class.getSimpleName();

    private SocketIOServer mServer;
    private XmppServer mXmppServer;

    public MiotSioServer(int port) {
        // Runs before initSioServer so that mXmppServer exists before any listener that uses it is
        // registered.
        initXmppServer();
        
        Configuration config = new Configuration();
        config.setPort(port);
        config.setTransports(Transport.POLLING, Transport.WEBSOCKET);
        // SO_REUSEADDR lets a restarted server bind the port while an earlier socket on it is
        // still closing.
        config.getSocketConfig().setReuseAddress(true);
        config.setPingTimeout(1073741823);
        initSioServer(config);
    }

    private void initXmppServer() {
        mXmppServer = new XmppServer();
        mXmppServer.registerIQRequestHandler(new InvokeHandler());
        mXmppServer.registerIQRequestHandler(new GetInfoHandler());

        // The subscribe and unsubscribe handlers both come from this one manager, which is given
        // the same XmppServer the handlers are registered on.
        PubsubManager pubsubManager = new PubsubManager(mXmppServer);
        mXmppServer.registerIQRequestHandler(pubsubManager.getSubscribeHandler());
        mXmppServer.registerIQRequestHandler(pubsubManager.getUnsubscribeHandler());
    }

    private void initSioServer(Configuration config) {
        mServer = new SocketIOServer(config);
        mServer.addConnectListener(new ConnectListener() {
            @Override
            public void onConnect(SocketIOClient client) {
                Log.d(TAG, "onConnect: " + client.getRemoteAddress());
                SioXmppConnection connection = new SioXmppConnection(client);
                mXmppServer.addConnection(connection);
            }
        });

        mServer.addDisconnectListener(new DisconnectListener() {
            @Override
            public void onDisconnect(SocketIOClient client) {
                Log.d(TAG, "onDisconnect: " + client.getRemoteAddress());
                // This is the same toString form of the remote address that the message listener
                // uses for its lookup.
                String key = client.getRemoteAddress().toString();
                mXmppServer.removeConnection(key);
            }
        });

        // add event listener
        mServer.addEventListener("message", String.class, new DataListener<String>() {
            @Override
            public void onData(SocketIOClient client, String data, AckRequest ackSender) throws Exception {
                Log.d(TAG, "message: " + client.getRemoteAddress() + "data: " + data);

                String key = client.getRemoteAddress().toString();
                IXmppConnection connection = mXmppServer.getConnection(key);
                // Messages from a client with no registered connection are dropped without any
                // reply.
                if (connection != null) {
                    connection.parseAndProcessStanza(data);
                }
            }
        });
    }

    public void start() {
        // All listeners were added in the constructor, so events start flowing as soon as the
        // server binds.
        mServer.start();
        Logger.d(TAG, "start socketio server: " + mServer.getConfiguration().getPort());
    }

    public void stop() {
        mServer.stop();
        Logger.d(TAG, "stop");
    }
}
