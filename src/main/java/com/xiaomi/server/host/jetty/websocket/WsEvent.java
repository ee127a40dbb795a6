package com.xiaomi.server.host.jetty.websocket;

/**
 * websocket 事件
 */
public interface WsEvent {

    /**
     * 连接
     *
     * @param conn WsXmppConnection
     */
    void onConnect(WsXmppConnection conn);

    /**
     * 连接断开
     *
     * @param conn WsXmppConnection
     */
    void onClose(WsXmppConnection conn);

    /**
     * 连接错误
     *
     * @param conn WsXmppConnection
     */
    void onError(WsXmppConnection conn);

}
