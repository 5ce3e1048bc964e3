package com.dradevik.customskincreator.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The user's saved state: premium, rated, the ads count the server sends (a divisor, so never 0),
 * how often the app was opened and how many exports were made.
 */
public class AppPreferences {
    private static final String PREFS_NAME = "skin_creator_prefs";
    private final SharedPreferences prefs;

    public AppPreferences(Context context) {
        prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public boolean isPremium() {
        return prefs.getBoolean("premium", false);
    }

    public void setPremium(boolean premium) {
        prefs.edit().putBoolean("premium", premium).apply();
    }

    public boolean isRated() {
        return prefs.getBoolean("rated", false);
    }

    public void setRated(boolean rated) {
        prefs.edit().putBoolean("rated", rated).apply();
    }

    public int getAdsCount() {
        return prefs.getInt("ads_count", 5);
    }

    public void setAdsCount(int adsCount) {
        prefs.edit().putInt("ads_count", adsCount).apply();
    }

    public int getOpenCount() {
        return prefs.getInt("open_count", 1);
    }

    public void setOpenCount(int openCount) {
        prefs.edit().putInt("open_count", openCount).apply();
    }

    public int getExportCount() {
        return prefs.getInt("export_count", 0);
    }

    public void setExportCount(int exportCount) {
        prefs.edit().putInt("export_count", exportCount).apply();
    }

    public boolean useAdMob() {
        return prefs.getBoolean("use_admob", true);
    }

    public boolean isUnlimitedExport() {
        return prefs.getBoolean("unlimited_export", false);
    }
}
