package com.quavoro.core.utility;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import java.io.ByteArrayOutputStream;

/**
 * Decodes pictures for Unity and encodes them as base64 PNG.
 */
public class AN_BitmapFactory {

    /**
     * Decodes the file and scales it down, keeping its aspect ratio, so that its longer side is at
     * most maxSize. A smaller picture keeps its size. Answers null when the file is no picture.
     */
    public static Bitmap DecodeFile(String path, int maxSize) {
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        if (bitmap == null) {
            return null;
        }
        int longerSide = Math.max(bitmap.getWidth(), bitmap.getHeight());
        if (longerSide <= maxSize) {
            return bitmap;
        }
        int width = Math.max(1, bitmap.getWidth() * maxSize / longerSide);
        int height = Math.max(1, bitmap.getHeight() * maxSize / longerSide);
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    /**
     * PNG bytes of the bitmap as base64, or null for no bitmap.
     */
    public static String EncodeToBase64(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }
}
