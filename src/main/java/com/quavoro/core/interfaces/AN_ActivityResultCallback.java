package com.quavoro.core.interfaces;

import android.content.Intent;

/**
 * Gets the result that an activity started for a result hands back to AN_ProxyActivity.
 */
public interface AN_ActivityResultCallback {
    void onActivityResult(int requestCode, int resultCode, Intent data);
}
