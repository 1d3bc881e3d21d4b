package com.google.android.gms.internal.mlkit_genai_proofreading;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;

/**
 * Draws the QR code of a text, 512 pixels square, with the hints given by name (the error
 * correction level by its letter).
 */
public abstract class vh {
    public static Bitmap a(String text, EnumMap hints) throws WriterException {
        HashMap<EncodeHintType, Object> encodeHints = new HashMap<>();
        for (Object entry : hints.entrySet()) {
            Map.Entry hint = (Map.Entry) entry;
            EncodeHintType type = EncodeHintType.valueOf(((Enum) hint.getKey()).name());
            Object value = hint.getValue();
            encodeHints.put(type, type == EncodeHintType.ERROR_CORRECTION ? ErrorCorrectionLevel.valueOf(String.valueOf(value)) : value);
        }
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 512, 512, encodeHints);
        int width = matrix.getWidth();
        int height = matrix.getHeight();
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }
        return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
    }
}
