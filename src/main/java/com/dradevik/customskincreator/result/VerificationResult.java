package com.dradevik.customskincreator.result;

public class VerificationResult {
    private Settings settings;

    public Settings getSettings() {
        return settings;
    }
}
