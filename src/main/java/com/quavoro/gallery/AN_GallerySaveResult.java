package com.quavoro.gallery;

/**
 * Outcome of AN_Gallery.SaveImageToGallery: the saved file's path, or an error code and message.
 */
public class AN_GallerySaveResult {
    private boolean m_isSucceeded;
    private int m_errorCode;
    private String m_errorMessage;
    private String m_path;

    public AN_GallerySaveResult(String path) {
        m_isSucceeded = true;
        m_path = path;
    }

    public AN_GallerySaveResult(int errorCode, String errorMessage) {
        m_errorCode = errorCode;
        m_errorMessage = errorMessage;
    }
}
