// Stand-in for the Syvolin SDK's Base64 helper: standard Base64 without line breaks.
package com.syvolin.camera.util;

public class Base64 {
    public static String encode(byte[] data) {
        return java.util.Base64.getEncoder().encodeToString(data);
    }
}
