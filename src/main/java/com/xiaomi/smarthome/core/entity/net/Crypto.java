package com.xiaomi.smarthome.core.entity.net;

/**
 * How a cloud request is protected: RC4-signed, plain, AES or plain HTTPS.
 */
public enum Crypto {
    RC4,
    NONE,
    AES,
    HTTPS
}
