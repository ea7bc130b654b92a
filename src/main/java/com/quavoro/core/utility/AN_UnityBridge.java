package com.quavoro.core.utility;

import android.app.Activity;

import com.google.gson.Gson;
import com.quavoro.core.interfaces.AN_CallbackJsonHandler;

/**
 * Joins the plug-in to its host. The host sets currentActivity to the activity it runs (in Unity
 * the player's activity); every result goes back to the caller's handler as JSON.
 */
public class AN_UnityBridge {

    public static Activity currentActivity;

    /**
     * Serializes the result's fields to JSON and hands the string to the callback. With log set,
     * the JSON is logged as well.
     */
    public static void sendCallback(AN_CallbackJsonHandler callback, Object result, boolean log) {
        String json = new Gson().toJson(result);
        if (log) {
            AN_Logger.Log("sendCallback: " + json);
        }
        callback.OnResult(json);
    }
}
