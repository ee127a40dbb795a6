package com.xiaomi.smarthome.core.network.api;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Crypto.AES: plain parameters; the reply is Base64 of AES/CBC/NoPadding ciphertext under the
 * app's 16-byte key with a zero IV, as the older HttpAESSubscriber reads it.
 */
public class SmartHomeAesApi extends SmartHomeOpenApi {
    private static final byte[] KEY = "AES_KEY_16_BYTES".getBytes();
    private static SmartHomeAesApi sInstance;

    public static synchronized SmartHomeAesApi getInstance() {
        if (sInstance == null) {
            sInstance = new SmartHomeAesApi();
        }
        return sInstance;
    }

    @Override
    protected String decode(okhttp3.Request request, String body) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(KEY, "AES"), new IvParameterSpec(new byte[cipher.getBlockSize()]));
        String text = new String(cipher.doFinal(Base64.decode(body, Base64.NO_WRAP)), "UTF-8");
        int end = text.length();
        while (end > 0 && text.charAt(end - 1) == 0) {
            end--;
        }
        return text.substring(0, end);
    }
}
