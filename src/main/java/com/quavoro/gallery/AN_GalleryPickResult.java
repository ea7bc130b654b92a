package com.quavoro.gallery;

import java.util.ArrayList;

/**
 * Outcome of a pick or capture: the chosen media, or an error code and message.
 */
public class AN_GalleryPickResult {
    private boolean m_isSucceeded;
    private int m_errorCode;
    private String m_errorMessage;
    private ArrayList<AN_Media> m_media = new ArrayList<>();

    public AN_GalleryPickResult() {
        m_isSucceeded = true;
    }

    public AN_GalleryPickResult(int errorCode, String errorMessage) {
        m_errorCode = errorCode;
        m_errorMessage = errorMessage;
    }

    public void AddImage(AN_Media media) {
        m_media.add(media);
    }
}
