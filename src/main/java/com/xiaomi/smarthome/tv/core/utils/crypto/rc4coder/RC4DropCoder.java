package com.xiaomi.smarthome.tv.core.utils.crypto.rc4coder;

import java.nio.charset.StandardCharsets;

/**
 * RC4 that throws away the first 1024 bytes of key stream. The key is Base64; text goes in as
 * UTF-8 and comes out as Base64. Each call starts a fresh key stream.
 */
public class RC4DropCoder {
    private static final int DROP = 1024;
    private final byte[] mKey;

    public RC4DropCoder(String base64Key) {
        mKey = Coder.decode(base64Key);
    }

    public String encrypt(String plain) {
        return Coder.encode(crypt(plain.getBytes(StandardCharsets.UTF_8)));
    }

    public String decrypt(String base64) {
        return new String(crypt(Coder.decode(base64)), StandardCharsets.UTF_8);
    }

    private byte[] crypt(byte[] input) {
        int[] s = new int[256];
        for (int i = 0; i < 256; i++) {
            s[i] = i;
        }
        for (int i = 0, j = 0; i < 256; i++) {
            j = (j + s[i] + (mKey[i % mKey.length] & 0xff)) & 0xff;
            int t = s[i];
            s[i] = s[j];
            s[j] = t;
        }
        byte[] out = new byte[input.length];
        int i = 0;
        int j = 0;
        for (int n = -DROP; n < input.length; n++) {
            i = (i + 1) & 0xff;
            j = (j + s[i]) & 0xff;
            int t = s[i];
            s[i] = s[j];
            s[j] = t;
            if (n >= 0) {
                out[n] = (byte) (input[n] ^ s[(s[i] + s[j]) & 0xff]);
            }
        }
        return out;
    }
}
