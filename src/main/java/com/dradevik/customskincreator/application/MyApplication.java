package com.dradevik.customskincreator.application;

import android.app.Application;

/**
 * The app's Application: keeps whether the skin server has verified this version in this run.
 */
public class MyApplication extends Application {
    public boolean verified = false;

    public void setVerified(boolean verified) {
        this.verified = verified;
    }
}
