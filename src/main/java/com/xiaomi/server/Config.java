/*
 * Holds the settings MiotLocalHost reads when it builds its servers. By default the file server
 * uses port 38081 and the message server uses port 38082, with socket.io as the protocol.
 */
package com.xiaomi.server;

public class Config {

    private int mFilePort = 38081;

    private int mServerPort = 38082;

    private ServerType mServerType = ServerType.socketio;


    public int getFilePort() {
        return mFilePort;
    }

    public void setFilePort(int mFilePort) {
        this.mFilePort = mFilePort;
    }

    public int getServerPort() {
        return mServerPort;
    }

    public void setServerPort(int mServerPort) {
        this.mServerPort = mServerPort;
    }

    public ServerType getServerType() {
        return mServerType;
    }

    public void setServerType(ServerType mServerType) {
        this.mServerType = mServerType;
    }

    /**
     * Selects which message server MiotLocalHost builds to run beside the file server.
     */
    public enum ServerType {
        websocket,
        socketio;
    }

}
