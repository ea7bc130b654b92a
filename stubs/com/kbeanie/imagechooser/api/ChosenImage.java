package com.kbeanie.imagechooser.api;

/**
 * Stand-in for the chooser library (see BChooser): a chosen picture, kept in the bichooser folder.
 */
public class ChosenImage {
    private final String filePathOriginal;

    ChosenImage(String filePathOriginal) {
        this.filePathOriginal = filePathOriginal;
    }

    public String getFilePathOriginal() {
        return filePathOriginal;
    }
}
