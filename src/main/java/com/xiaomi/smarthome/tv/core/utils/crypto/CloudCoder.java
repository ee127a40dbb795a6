package com.xiaomi.smarthome.tv.core.utils.crypto;

import com.xiaomi.smarthome.tv.core.utils.crypto.rc4coder.Coder;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Map;

/**
 * Nonce and signature of signed cloud requests.
 */
public class CloudCoder {
    private static final SecureRandom RANDOM = new SecureRandom();

    /**
     * Base64 of 8 random bytes followed by the cloud's current minute (local clock plus
     * timeDiff ms), as a 4-byte big-endian int.
     */
    public static String generateNonce(long timeDiff) {
        ByteBuffer buffer = ByteBuffer.allocate(12);
        byte[] random = new byte[8];
        RANDOM.nextBytes(random);
        buffer.put(random);
        buffer.putInt((int) ((System.currentTimeMillis() + timeDiff) / 60000));
        return Coder.encode(buffer.array());
    }

    /**
     * Base64 of SHA-1 over "METHOD&path&k1=v1&...&key", parameters in the map's order (callers
     * pass a sorted map).
     */
    public static String generateSignature(String method, String path, Map<String, String> params, String key) {
        StringBuilder sb = new StringBuilder();
        sb.append(method.toUpperCase()).append('&').append(path);
        if (params != null) {
            for (Map.Entry<String, String> e : params.entrySet()) {
                sb.append('&').append(e.getKey()).append('=').append(e.getValue());
            }
        }
        sb.append('&').append(key);
        try {
            return Coder.encode(MessageDigest.getInstance("SHA-1").digest(sb.toString().getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            return null;
        }
    }
}
