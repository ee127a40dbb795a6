/*
 * Keeps card property values per device id and property key, and tells every registered listener
 * about each setProp on the main thread. CardItem registers its listener on bind and filters
 * events by device and key. destroy empties both the values and the listeners.
 */
package com.xiaomi.smarthome.newui.card;

import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The device cards' property values by device and "prop.…" key, and the listeners told on the
 * main thread when one changes (a card operation, a read, a push).
 */
public class ControlCardInfoManager {
    private static final ControlCardInfoManager INSTANCE = new ControlCardInfoManager();

    private final Map<String, Map<String, Object>> mProps = new ConcurrentHashMap<>();
    /**
     * Copy-on-write, so listeners can register or unregister while a notification loop is running.
     */
    private final List<OnStateChangedListener> mListeners = new CopyOnWriteArrayList<>();
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    public static ControlCardInfoManager getInstance() {
        return INSTANCE;
    }

    public void init() {
    }

    public void destroy() {
        mProps.clear();
        mListeners.clear();
    }

    public void registerStateChangedListener(OnStateChangedListener listener) {
        // Null listeners and listeners already registered are ignored, so a listener hears each
        // change once.
        if (listener != null && !mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    public void unregisterStateChangedListener(OnStateChangedListener listener) {
        mListeners.remove(listener);
    }

    public Object getProp(String did, String prop) {
        Map<String, Object> props = mProps.get(did);
        return props == null ? null : props.get(prop);
    }

    public void setProp(final String did, final String prop, final Object value) {
        Map<String, Object> props = mProps.get(did);
        // Rechecks under the lock so that two threads setting the first value of one device share
        // one inner map and neither write is lost.
        if (props == null) {
            synchronized (mProps) {
                props = mProps.get(did);
                if (props == null) {
                    props = new ConcurrentHashMap<>();
                    mProps.put(did, props);
                }
            }
        }
        // ConcurrentHashMap takes no null values, so null removes the entry, and listeners are
        // still told about the null.
        if (value == null) {
            props.remove(prop);
        } else {
            props.put(prop, value);
        }
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (OnStateChangedListener listener : mListeners) {
                    listener.onStateChanged(did, prop, value);
                }
            }
        });
    }
}
