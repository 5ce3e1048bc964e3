package com.dradevik.customskincreator.model;

/**
 * An image stored by the skin server.
 */
public class Image {
    private String image_url;

    public String getImage_url() {
        return image_url;
    }
}
