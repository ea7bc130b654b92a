package com.kbeanie.imagechooser.api;

import java.util.ArrayList;

/**
 * Stand-in for the chooser library (see BChooser): several chosen videos, read with getImage.
 */
public class ChosenVideos {
    private final ArrayList<ChosenVideo> videos = new ArrayList<>();

    void add(ChosenVideo video) {
        videos.add(video);
    }

    public int size() {
        return videos.size();
    }

    public ChosenVideo getImage(int i) {
        return videos.get(i);
    }
}
