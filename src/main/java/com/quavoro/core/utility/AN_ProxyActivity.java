package com.quavoro.core.utility;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.quavoro.core.interfaces.AN_ActivityCreateCallback;
import com.quavoro.core.interfaces.AN_ActivityResultCallback;

import java.util.ArrayList;

/**
 * An invisible activity opened over the host's activity, so that the plug-in can start other
 * activities for a result and receive that result itself.
 */
public class AN_ProxyActivity extends Activity {

    private static final int REQUEST_CODE = 1;

    /**
     * The callback of the latest Create call, taken by the next proxy that is created.
     */
    private static AN_ActivityCreateCallback<AN_ProxyActivity> pendingCallback;

    private final ArrayList<AN_ActivityResultCallback> resultListeners = new ArrayList<>();

    /**
     * Opens a proxy from AN_UnityBridge.currentActivity and calls back once it is created.
     */
    public static void Create(AN_ActivityCreateCallback<AN_ProxyActivity> callback) {
        pendingCallback = callback;
        Activity host = AN_UnityBridge.currentActivity;
        host.startActivity(new Intent(host, AN_ProxyActivity.class));
    }

    /**
     * Opens a proxy that starts the intent for a result, closes itself when the result arrives
     * and hands the result to the callback.
     */
    public static void startForResult(final Intent intent, final AN_ActivityResultCallback callback) {
        Create(new AN_ActivityCreateCallback<AN_ProxyActivity>() {
            @Override
            public void OnCreate(final AN_ProxyActivity activity) {
                activity.AddActivityResultListener(new AN_ActivityResultCallback() {
                    @Override
                    public void onActivityResult(int requestCode, int resultCode, Intent data) {
                        activity.finish();
                        callback.onActivityResult(requestCode, resultCode, data);
                    }
                });
                activity.startActivityForResult(intent, REQUEST_CODE);
            }
        });
    }

    public void AddActivityResultListener(AN_ActivityResultCallback listener) {
        resultListeners.add(listener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AN_ActivityCreateCallback<AN_ProxyActivity> callback = pendingCallback;
        pendingCallback = null;
        callback.OnCreate(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        for (AN_ActivityResultCallback listener : resultListeners) {
            listener.onActivityResult(requestCode, resultCode, data);
        }
    }
}
