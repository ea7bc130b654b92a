package com.kbeanie.imagechooser.api;

import android.app.Activity;

/**
 * Stand-in for the chooser library (see BChooser): picks (291) or captures (294) pictures.
 */
public class ImageChooserManager extends BChooser {
    public ImageChooserManager(Activity activity, int type) {
        super(activity, type);
    }

    public void setImageChooserListener(ImageChooserListener listener) {
        imageListener = listener;
    }
}
