package com.kbeanie.imagechooser.api;

/**
 * Stand-in for the chooser library (see BChooser): hears chosen pictures and errors.
 */
public interface ImageChooserListener {
    void onImageChosen(ChosenImage chosenImage);

    void onImagesChosen(ChosenImages chosenImages);

    void onError(String s);
}
