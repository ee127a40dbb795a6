package com.lanvirel.service.connection.wifi;

import com.lanvirel.api.DeviceManager;
import com.lanvirel.api.MiotManager;
import com.lanvirel.common.abstractdevice.AbstractDevice;

import java.util.List;

/**
 * Checks, once the phone has joined the chosen network, that the cloud answers through it: the
 * device service's remote device list is asked for; an answer is a success.
 */
public class CloudConnector {

    public interface Listener {
        void onSuccess();

        void onFailure(String message);
    }

    private static final CloudConnector INSTANCE = new CloudConnector();
    private volatile Listener mListener;

    public static CloudConnector getInstance() {
        return INSTANCE;
    }

    /** null drops the answer of a check still running. */
    public void setListener(Listener listener) {
        mListener = listener;
    }

    public void start() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    MiotManager.getInstance().getDeviceManager().getRemoteDeviceList(new DeviceManager.DeviceHandler() {
                        @Override
                        public void onSucceed(List<AbstractDevice> deviceList) {
                            Listener listener = mListener;
                            if (listener != null) {
                                listener.onSuccess();
                            }
                        }

                        @Override
                        public void onFailed(int errorCode, String description) {
                            fail(description);
                        }
                    });
                } catch (Exception e) {
                    fail(e.getMessage());
                }
            }
        }, "cloud_connector").start();
    }

    private void fail(String message) {
        Listener listener = mListener;
        if (listener != null) {
            listener.onFailure(message);
        }
    }
}
