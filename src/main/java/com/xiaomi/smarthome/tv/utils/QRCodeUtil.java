/*
 * Encodes a text as a QR code at the requested pixel size with ZXing's QRCodeWriter. It copies the
 * module matrix row by row into an ARGB pixel array and builds a bitmap from that array. Encoding
 * failures and ZXing's argument errors are logged and give a null result.
 */
package com.xiaomi.smarthome.tv.utils;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.Log;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.HashMap;
import java.util.Map;

/**
 * QR code bitmaps of a text (black modules on white).
 */
public class QRCodeUtil {
    private static final String TAG = "QRCodeUtil";

    /** Returns null for an empty text, a size below 1 or a text that can't be encoded. */
    public static Bitmap createQRCodeBitmap(String content, int width, int height) {
        if (TextUtils.isEmpty(content) || width < 1 || height < 1) {
            return null;
        }
        Map<EncodeHintType, Object> hints = new HashMap<>();
        hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
        // A margin of 1 leaves a quiet zone one module wide around the code, and ZXing scales the
        // modules to fill the given width and height.
        hints.put(EncodeHintType.MARGIN, 1);
        try {
            BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, width, height, hints);
            int[] pixels = new int[width * height];
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    // The index y * width + x lays the pixels out row by row, the order
                    // createBitmap reads them in. For width 200, pixel (3, 2) lands at 403.
                    pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
                }
            }
            return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
        } catch (WriterException | IllegalArgumentException e) {
            Log.e(TAG, "createQRCodeBitmap", e);
            return null;
        }
    }
}
