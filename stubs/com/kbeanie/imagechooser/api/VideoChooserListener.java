package com.kbeanie.imagechooser.api;

/**
 * Stand-in for the chooser library (see BChooser): hears chosen videos and errors.
 */
public interface VideoChooserListener {
    void onVideoChosen(ChosenVideo chosenVideo);

    void onVideosChosen(ChosenVideos chosenVideos);

    void onError(String s);
}
