/*
 * Runs one camera session's connect, start, stop, pause and request commands one at a time on a
 * dedicated HandlerThread, and leaves the transport work to subclasses through abstract hooks.
 * Public methods such as connect, start and stop only clear queued commands and post message codes
 * to commandHandler. handleMessage then calls doConnect, doStart, doPrepare, doStop, doDisconnect
 * or doPause2 in a fixed order and updates the volatile state flags. Requests from sendRequest are
 * written through sendIoctrlData and parked in pendingMessages until handleIoCtrlResponse matches
 * their resId or a 20-second check fails them. Response callbacks and progress updates are posted
 * to the main looper, while frame and error callbacks run on the thread that raises them.
 */
package com.xiaomi.camera.tutk;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.tutk.IOTC.AVFrame;
import com.tutk.IOTC.AVIOCTRLDEFs;
import com.xiaomi.camera.utils.P2PUtils;
import com.syvolin.camera.sdk.P2PMessage;

import java.util.ArrayList;

public abstract class CameraClient {
    /**
     * Command codes for commandHandler. The handler thread takes one message at a time, so the
     * order in which callers post these codes is the order in which their hooks run.
     */
    private static final int MSG_CONNECT = 1;
    private static final int MSG_DISCONNECT = 2;
    private static final int MSG_START = 3;
    private static final int MSG_STOP = 4;
    private static final int MSG_QUIT = 5;
    private static final int MSG_PAUSE = 6;
    private static final int MSG_RETRY = 7;
    /**
     * clearMessages removes only codes below MSG_SEND_REQUEST, so requests and their checks
     * survive it.
     */
    private static final int MSG_SEND_REQUEST = 12;
    /**
     * Posted 20000 ms after a request is written, with that request as obj.
     */
    private static final int MSG_PENDING_CHECK = 13;

    /**
     * In this class only start() reads state. STATE_STOPPING is set while doStop runs, and both
     * codes fall back to STATE_NONE when the handler finishes.
     */
    private static final int STATE_NONE = 0;
    private static final int STATE_STARTING = 3;
    private static final int STATE_STOPPING = 4;

    protected String uid;
    protected String user;
    protected String password;
    protected String token;
    /**
     * Volatile because the command thread writes these flags while callers and other threads read
     * them.
     */
    protected volatile int state = STATE_NONE;
    protected volatile boolean stopped = false;
    protected volatile boolean paused = false;
    protected volatile boolean muted = false;
    protected volatile int progress = 0;
    protected volatile boolean connected = false;
    protected volatile boolean streaming = false;
    /**
     * Reset to 0 each time MSG_START or MSG_RETRY is handled.
     */
    public volatile byte flags = 0;
    protected int mode = 1;
    protected Handler commandHandler;
    /**
     * Bound to the main looper, so every runnable posted here runs on the UI thread.
     */
    protected Handler mainHandler = new Handler(Looper.getMainLooper());
    protected HandlerThread handlerThread;
    /**
     * Holds requests that were written successfully and still wait for a reply. The command thread
     * fills it, and handleIoCtrlResponse removes entries when replies arrive.
     */
    protected ArrayList<P2PMessage> pendingMessages = new ArrayList<P2PMessage>();
    private CameraClientHandler listener = null;

    public CameraClient(String id, String user, String pass, String token) {
        this.uid = id;
        this.user = user;
        this.password = pass;
        this.token = token;
        // The thread is named after uid. Its looper backs commandHandler, so every do* hook runs
        // on this thread in the order its message was posted.
        handlerThread = new HandlerThread("P2PClient:" + uid);
        handlerThread.start();
        commandHandler = new Handler(handlerThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    // A failed connect tears down whatever part of the session was opened and
                    // fails every waiting request with -2. Unlike MSG_START, it does not report
                    // the error to the listener.
                    case MSG_CONNECT:
                        try {
                            doConnect();
                        } catch (CameraException e) {
                            Log.e("CameraClient", "handleMessage: ", e);
                            doDisconnect();
                            failPendingMessages();
                            state = STATE_NONE;
                        }
                        break;
                    case MSG_DISCONNECT:
                        doDisconnect();
                        failPendingMessages();
                        break;
                    // doConnect runs first, so a start issued while disconnected brings the
                    // session up as well. When any step throws, the steps after it are skipped.
                    case MSG_START:
                    case MSG_RETRY:
                        state = STATE_STARTING;
                        stopped = false;
                        flags = 0;
                        try {
                            doConnect();
                            doStart();
                            doPrepare();
                        } catch (CameraException e) {
                            // Teardown runs stop, then disconnect, then fails the waiting
                            // requests. Only after that does the listener receive the exception's
                            // mError and message, on this command thread.
                            state = STATE_STOPPING;
                            stopped = true;
                            doStop();
                            doDisconnect();
                            failPendingMessages();
                            state = STATE_NONE;
                            if (listener != null)
                                listener.onError(CameraClient.this, e.mError, e.getMessage());
                            break;
                        }
                        // Returning to STATE_NONE lets a later start() post MSG_START again.
                        state = STATE_NONE;
                        break;
                    case MSG_STOP:
                        state = STATE_STOPPING;
                        stopped = true;
                        doStop();
                        state = STATE_NONE;
                        break;
                    case MSG_QUIT:
                        // Once the looper quits, the command thread ends and commandHandler no
                        // longer processes anything posted to it.
                        handlerThread.quit();
                        handlerThread = null;
                        break;
                    case MSG_PAUSE:
                        // Pausing happens only while connected. removeMessages drops any further
                        // queued pauses, so several pause requests collapse into one doPause2
                        // call.
                        if (isConnected()) {
                            commandHandler.removeMessages(MSG_PAUSE);
                            paused = true;
                            doPause2();
                        }
                        break;
                    case MSG_SEND_REQUEST: {
                        if (msg.obj != null && msg.obj instanceof P2PMessage) {
                            final P2PMessage request = (P2PMessage) msg.obj;
                            byte[] data = null;
                            final int result;
                            data = request.data;
                            // A request with no payload still sends a zeroed 4-byte buffer.
                            if (data == null)
                                data = new byte[4];
                            if (isConnected()) {
                                result = sendIoctrlData(request.reqId, data, data.length);
                                // A request is parked and timed only when it was written with
                                // result 0 and has a callback. A request without a callback gets
                                // no reply handling at all.
                                if (result == 0) {
                                    if (request.resp != null) {
                                        pendingMessages.add(request);
                                        commandHandler.sendMessageDelayed(commandHandler.obtainMessage(MSG_PENDING_CHECK, request), 20000);
                                    }
                                } else if (request.resp != null) {
                                    // Any nonzero send result is passed to the callback unchanged,
                                    // on the main thread.
                                    mainHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            request.resp.onError(result);
                                        }
                                    });
                                }
                            } else if (request.resp != null && request.resp != null) {
                                // A request made while disconnected is never written, and its
                                // callback gets -2.
                                mainHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        request.resp.onError(-2);
                                    }
                                });
                            }
                        }
                    }
                    break;
                    case MSG_PENDING_CHECK:
                        long now = System.currentTimeMillis();
                        // The list is walked backwards so that remove(i) does not skip the next
                        // entry. The request this check was queued for gets -2 if it still waits.
                        for (int i = pendingMessages.size() - 1; i >= 0; --i) {
                            P2PMessage request = pendingMessages.get(i);
                            if (request.resp == null) {
                                pendingMessages.remove(i);
                            }
                        }
                        // remove returns false when handleIoCtrlResponse or failPendingMessages
                        // has already taken the request out. So a request answered within 20 s
                        // gets no error.
                        if (msg.obj instanceof P2PMessage && pendingMessages.remove(msg.obj)) {
                            final P2PMessage expired = (P2PMessage) msg.obj;
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    expired.resp.onError(-2);
                                }
                            });
                        }
                        break;
                }
            }
        };
    }

    public void setListener(CameraClientHandler listener) {
        this.listener = listener;
    }

    /**
     * Returns -1 when not connected. Only type 816 builds and sends a payload; any other type
     * sends nothing, and the call logs and returns 0.
     */
    public int sendIoctrl(int type, int index, Object obj) {
        int result = 0;
        if (!isConnected()) {
            return -1;
        }
        switch (type) {
            // device info request
            case 816:
                byte[] data1 = AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoReq.parseContent();
                result = sendIoctrlData(type, data1, data1.length);
                break;
        }
        Log.d("CameraClient", "sendIoctrl :type" + type + " ret:" + result);
        return result;
    }

    public boolean isConnected() {
        return connected;
    }

    /**
     * clearMessages drops every queued command first, so this connect runs right after whatever
     * the command thread is doing now.
     */
    public synchronized void connect() {
        Log.d("CameraClient", "connect");
        clearMessages();
        commandHandler.sendEmptyMessage(MSG_CONNECT);
    }

    public synchronized void disconnect() {
        Log.d("CameraClient", "disconnect");
        clearMessages();
        commandHandler.sendEmptyMessage(MSG_DISCONNECT);
    }

    /**
     * updateProgress re-sends the current progress to the listener. If a start is already running
     * its hooks, nothing more is posted; otherwise any queued start was just cleared and a fresh
     * MSG_START is queued.
     */
    public synchronized void start() {
        Log.d("CameraClient", "start");
        clearMessages();
        updateProgress(progress);
        if (state != STATE_STARTING)
            commandHandler.sendEmptyMessage(MSG_START);
    }

    /**
     * The pause is queued ahead of the stop, so the pause hook runs while still connected, before
     * doStop ends the streams.
     */
    public void stop() {
        Log.d("CameraClient", "stop");
        clearMessages();
        commandHandler.sendEmptyMessage(MSG_PAUSE);
        commandHandler.sendEmptyMessage(MSG_STOP);
    }

    public void clearMessages() {
        Log.d("CameraClient", "clearHandleMessages");
        // Codes below MSG_SEND_REQUEST cover every command; queued requests and checks are kept.
        for (int i = 0; i < MSG_SEND_REQUEST; ++i) {
            commandHandler.removeMessages(i);
        }
    }

    /**
     * Runs on the command thread. Each waiting request that has a callback gets -2 on the main
     * thread, and then the list is emptied, so a later check or reply finds nothing to match.
     */
    void failPendingMessages() {
        for (int i = pendingMessages.size() - 1; i >= 0; --i) {
            final P2PMessage request = pendingMessages.get(i);
            if (request.resp != null && request.resp != null) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        request.resp.onError(-2);
                    }
                });
            }
        }
        pendingMessages.clear();
    }

    /**
     * All of these hooks run on the command thread. A CameraException thrown from doConnect or
     * doStart triggers the teardown in handleMessage.
     */
    public abstract void doConnect() throws CameraException;

    public abstract int sendIoctrlData(int type, byte[] data, int len);

    public abstract void doDisconnect();

    public abstract void doStart() throws CameraException;

    public abstract void doStop();

    public abstract void doPause2();

    public abstract void doPrepare();

    /**
     * Safe to call from any thread in the sense that it only queues the request; the write and its
     * bookkeeping happen on the command thread, after any commands already posted.
     */
    public void sendRequest(int what, int resId, byte[] data, P2PMessage.IMessageResponse response) {
        P2PMessage msg = new P2PMessage(what, resId, data, response);
        commandHandler.obtainMessage(MSG_SEND_REQUEST, msg).sendToTarget();
    }

    /**
     * Called from a subclass receive thread. The list is walked backwards, and every waiting
     * request whose resId matches is removed. For example, two requests waiting on the same resId
     * both receive this same data array. Replies that arrive while disconnected are ignored.
     */
    protected void handleIoCtrlResponse(final int resId, final byte[] data) {
        Log.d("CameraClient", "handleIoCtrl:" + P2PUtils.a(resId));
        if (isConnected()) {
            boolean processed = false;
            for (int i = pendingMessages.size() - 1; i >= 0; --i) {
                final P2PMessage request = pendingMessages.get(i);
                if (request.resId == resId) {
                    if (request.resp != null) {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (request.resp != null)
                                    request.resp.onResponse(data);
                            }
                        });
                        processed = true;
                    }
                    pendingMessages.remove(i);
                }
            }
        }
    }

    protected void reconnect() {
        // Drops queued commands and then queues stop, disconnect, connect and start. Because they
        // run one after another, the streams end before the session closes, and the new session
        // exists before streaming restarts.
        clearMessages();
        commandHandler.sendEmptyMessage(MSG_STOP);
        commandHandler.sendEmptyMessage(MSG_DISCONNECT);
        commandHandler.sendEmptyMessage(MSG_CONNECT);
        commandHandler.sendEmptyMessage(MSG_START);
    }

    protected void requestPause() {
        commandHandler.sendEmptyMessage(MSG_PAUSE);
    }

    protected void onVideoFrame(AVFrame frame) {
        if (frame != null)
            if (listener != null) {
                listener.onVideoFrame(this, frame);
            }
    }

    protected void onAudioFrame(AVFrame frame) {
        if (frame != null)
            if (listener != null) {
                listener.onAudioFrame(this, frame);
            }
    }

    /**
     * The value is stored and clamped on the main thread. For example, 120 becomes 100 before it
     * reaches onProgress.
     */
    protected void updateProgress(final int p) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                progress = p;
                if (progress > 100)
                    progress = 100;
                if (listener != null) {
                    listener.onProgress(CameraClient.this, progress);
                }
            }
        });
    }

    /**
     * onVideoFrame and onAudioFrame run on whichever thread calls the protected frame methods.
     * onError runs on the command thread and onProgress on the main thread.
     */
    public static interface CameraClientHandler {
        public void onVideoFrame(CameraClient client, AVFrame frame);

        public void onAudioFrame(CameraClient client, AVFrame frame);

        public void onError(CameraClient client, int code, String errorStr);

        public void onProgress(CameraClient client, int progress);
    }

}
