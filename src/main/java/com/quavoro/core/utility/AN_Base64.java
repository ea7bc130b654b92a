package com.quavoro.core.utility;

import android.util.Base64;

/**
 * Base64 of the data that Unity sends.
 */
public class AN_Base64 {

    /**
     * Throws IllegalArgumentException when the text is not base64.
     */
    public static byte[] decode(String data) {
        return Base64.decode(data, Base64.DEFAULT);
    }
}
