package com.kbeanie.imagechooser.api;

import android.app.Activity;

/**
 * Stand-in for the chooser library (see BChooser): picks (295) or captures (292) videos.
 */
public class VideoChooserManager extends BChooser {
    public VideoChooserManager(Activity activity, int type) {
        super(activity, type);
    }

    public void setVideoChooserListener(VideoChooserListener listener) {
        videoListener = listener;
    }
}
