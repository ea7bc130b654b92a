package com.kbeanie.imagechooser.api;

import java.util.ArrayList;

/**
 * Stand-in for the chooser library (see BChooser): several chosen pictures.
 */
public class ChosenImages {
    private final ArrayList<ChosenImage> images = new ArrayList<>();

    void add(ChosenImage image) {
        images.add(image);
    }

    public int size() {
        return images.size();
    }

    public ChosenImage getImage(int i) {
        return images.get(i);
    }
}
