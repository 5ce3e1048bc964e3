package com.dradevik.customskincreator.utils;

/**
 * Static settings and the editor's state: the selected category, the item index of each category
 * and the number of items shipped in each (assets effect/<cat>/<cat>1..N.glx).
 */
public class AppConfig {
    public static boolean adsEnabled = true;
    public static boolean rewardedEnabled = true;

    // The skin server: verification, upload and myimg.php under baseUrl; skins by player name under skinUrl.
    public static String baseUrl = "http://localhost:8080/";
    public static String skinUrl = "http://localhost:8080/skin/";

    public static String category = "ic_skin";
    public static int currentIndex = 0;

    public static int skinIndex = 0;
    public static int eyeIndex = 0;
    public static int glassIndex = 0;
    public static int hatIndex = 0;
    public static int hairIndex = 0;
    public static int faceIndex = 0;
    public static int jacketIndex = 0;
    public static int pantIndex = 0;

    public static int skinCount = 2;
    public static int eyeCount = 2;
    public static int glassCount = 2;
    public static int hatCount = 2;
    public static int hairCount = 2;
    public static int faceCount = 2;
    public static int jacketCount = 2;
    public static int pantCount = 2;
}
