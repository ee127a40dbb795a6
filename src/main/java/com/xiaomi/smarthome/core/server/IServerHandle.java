/*
 * A handle whose one operation cancels the work it stands for.
 */
package com.xiaomi.smarthome.core.server;

public interface IServerHandle {
    void cancel();
}
