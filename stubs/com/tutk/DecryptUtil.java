// Stand-in for the TUTK SDK's key helper: a random private key and a public key derived from it (SHA-256).
package com.tutk;

import java.security.MessageDigest;
import java.security.SecureRandom;

public class DecryptUtil {
    public static void getKeyPair(byte[] publicKey, byte[] privateKey) throws Exception {
        new SecureRandom().nextBytes(privateKey);
        byte[] pub = MessageDigest.getInstance("SHA-256").digest(privateKey);
        System.arraycopy(pub, 0, publicKey, 0, Math.min(pub.length, publicKey.length));
    }

    public static String byteToString(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) sb.append(String.format("%02x", b));
        return sb.toString();
    }
}
