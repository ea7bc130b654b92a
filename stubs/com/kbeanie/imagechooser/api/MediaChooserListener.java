package com.kbeanie.imagechooser.api;

/**
 * Stand-in for the chooser library (see BChooser): hears chosen pictures, videos and errors.
 */
public interface MediaChooserListener extends ImageChooserListener, VideoChooserListener {
}
