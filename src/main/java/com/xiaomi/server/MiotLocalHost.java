/*
 * Runs a local file server beside a message server that is based on either socket.io or WebSocket,
 * as Config chooses. The constructor resolves the server type once into an ILocalHost, which
 * builds both servers from the configured file port and server port. start hands the ILocalHost's
 * start to a new thread through run, while stop calls straight through on the caller's thread.
 * Each ILocalHost starts and stops its file server before its message server.
 */
package com.xiaomi.server;

import android.content.Context;

import com.lanvirel.common.utils.Logger;
import com.xiaomi.server.host.netty.document.MiotFileServer;
import com.xiaomi.server.host.netty.socketio.MiotSioServer;
import com.xiaomi.server.host.netty.websocket.MiotWsServer;

/**
 * 本地 HTTP/WebSocket 服务
 */
public class MiotLocalHost implements Runnable {

    private static final String TAG = MiotLocalHost.class.getSimpleName();


    private Config mConfig;

    private Context mContext;

    private ILocalHost mLocalHost;

    public MiotLocalHost(Context context) {
        // Only the application context is kept, and it is the one later passed to the file server.
        mContext = context.getApplicationContext();
        mConfig = new Config();
        init();
    }

    public MiotLocalHost(Context context, Config config) {
        mContext = context.getApplicationContext();
        mConfig = config;
        init();
    }


    /**
     * Both constructors call this. websocket yields WsLocalHost and socketio yields SioLocalHost,
     * and the enum has no other values.
     */
    private void init() {
        switch (mConfig.getServerType()) {
            case websocket:
                mLocalHost = new WsLocalHost(mContext, mConfig);
                break;
            case socketio:
                mLocalHost = new SioLocalHost(mContext, mConfig);
                break;
        }
    }


    /**
     * get the config of the localhost
     *
     * @return Config
     */
    public Config getConfig() {
        return mConfig;
    }

    /**
     * set the config of the localhost
     *
     * @param mConfig Config
     */
    public void setConfig(Config mConfig) {
        // This only stores the new config. The host that init chose, and its ports, stay as they
        // were built in the constructor.
        this.mConfig = mConfig;
    }

    /**
     * start the local host service
     */
    public void start() {
        Logger.d(TAG, "start");
        // Each call starts one more thread that runs run, so a second call invokes the host's
        // start again.
        new Thread(this).start();
    }

    @Override
    public void run() {
        mLocalHost.start();
    }

    /**
     * stop the local host service
     */
    public void stop() {
        // Runs on the caller's thread, not on the thread that start created.
        mLocalHost.stop();
    }


    /**
     * The interface of the localhost service
     */
    interface ILocalHost {

        /**
         * start the localhost service
         */
        void start();


        /**
         * stop the localhost service
         */
        void stop();


    }

    /**
     * socket.io based
     */
    static class SioLocalHost implements ILocalHost {

        private MiotFileServer mFileServer;

        private MiotSioServer mSioServer;


        public SioLocalHost(Context context, Config config) {
            mFileServer = new MiotFileServer(context, config.getFilePort());
            mSioServer = new MiotSioServer(config.getServerPort());
        }

        @Override
        public void start() {
            mFileServer.start();
            mSioServer.start();
        }

        @Override
        public void stop() {
            mFileServer.stop();
            mSioServer.stop();
        }
    }

    /**
     * websocket based
     */
    static class WsLocalHost implements ILocalHost {

        private MiotFileServer mFileServer;

        private MiotWsServer mWsServer;

        public WsLocalHost(Context context, Config config) {
            mFileServer = new MiotFileServer(context, config.getFilePort());
            mWsServer = new MiotWsServer(config.getServerPort());
        }

        @Override
        public void start() {
            mFileServer.start();
            mWsServer.start();
        }

        @Override
        public void stop() {
            mFileServer.stop();
            mWsServer.stop();
        }
    }

}
