package com.dradevik.customskincreator.result;

import com.dradevik.customskincreator.model.Image;

import java.util.List;

public class UploadImageResult {
    private Settings settings;
    private List<Image> data;

    public Settings getSettings() {
        return settings;
    }

    public List<Image> getData() {
        return data;
    }
}
