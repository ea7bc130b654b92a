package com.kbeanie.imagechooser.api;

/**
 * Stand-in for the chooser library (see BChooser): a chosen video and a picture of one of its
 * frames, both kept in the bichooser folder.
 */
public class ChosenVideo {
    private final String videoFilePath;
    private final String thumbnailPath;

    ChosenVideo(String videoFilePath, String thumbnailPath) {
        this.videoFilePath = videoFilePath;
        this.thumbnailPath = thumbnailPath;
    }

    public String getVideoFilePath() {
        return videoFilePath;
    }

    public String getThumbnailPath() {
        return thumbnailPath;
    }
}
