package com.dradevik.customskincreator.result;

/**
 * The "settings" part of every skin server answer. For verification, success means this version is
 * outdated; for an upload it means the image was stored.
 */
public class Settings {
    private boolean success;
    private String errormessage;
    private int adscount;
    private boolean pojo;

    public boolean getSuccess() {
        return success;
    }

    public String getErrormessage() {
        return errormessage;
    }

    public int getAdscount() {
        return adscount;
    }

    public boolean getPojo() {
        return pojo;
    }
}
