package com.quavoro.gallery;

/**
 * One picked or taken picture or video as Unity reads it: m_type is AN_Gallery.IMAGE_TYPE or
 * VIDEO_TYPE, m_path the file and m_base64String the picture (for a video its thumbnail).
 */
public class AN_Media {
    public int m_type;
    public String m_path;
    public String m_base64String;
}
