/*
 * Holds a media link, its thumbnail link and an integer type code; it parses nothing, and each
 * field stays null or 0 until its setter runs.
 */
package com.galterel.yudu.datastructures;

public class PostMedia {
    private String mMediaUrl;
    private String mThumbnail;
    private int mMediaType;

    public String getMediaUrl() {
        return mMediaUrl;
    }

    public void setMediaUrl(String mMediaUrl) {
        this.mMediaUrl = mMediaUrl;
    }

    public String getThumbnail() {
        return mThumbnail;
    }

    public void setThumbnail(String mThumbnail) {
        this.mThumbnail = mThumbnail;
    }

    public int getMediaType() {
        return mMediaType;
    }

    public void setMediaType(int mMediaType) {
        this.mMediaType = mMediaType;
    }
}
