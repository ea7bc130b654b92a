package com.quavoro.core.utility;

import android.util.Log;

/**
 * Writes the plug-in's messages to the Android log.
 */
public class AN_Logger {

    private static final String TAG = "AN_Gallery";

    public static void Log(String message) {
        Log.d(TAG, message);
    }
}
