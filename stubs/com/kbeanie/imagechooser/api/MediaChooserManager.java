package com.kbeanie.imagechooser.api;

import android.app.Activity;

/**
 * Stand-in for the chooser library (see BChooser): picks pictures and videos in one go (300).
 */
public class MediaChooserManager extends BChooser {
    public MediaChooserManager(Activity activity, int type) {
        super(activity, type);
    }

    public void setMediaChooserListener(MediaChooserListener listener) {
        imageListener = listener;
        videoListener = listener;
    }
}
