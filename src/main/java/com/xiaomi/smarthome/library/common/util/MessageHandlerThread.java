/*
 * A HandlerThread that takes only a name and adds nothing else.
 */
package com.xiaomi.smarthome.library.common.util;

import android.os.HandlerThread;

public class MessageHandlerThread extends HandlerThread {
    public MessageHandlerThread(String name) {
        super(name);
    }
}
