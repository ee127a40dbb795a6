package com.xiaomi.smarthome.core.entity.net;

/**
 * The decrypted body text of a reply; mIsCache marks a reply served from a local cache.
 */
public class NetResult {
    public String mResponse;
    public boolean mIsCache;
}
