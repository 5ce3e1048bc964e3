package com.dradevik.customskincreator.minecraftskinrender;

import android.graphics.Bitmap;
import android.graphics.Color;

public class SkinUtils {

    /**
     * True for a skin with classic 4-pixel arms: a slim (3-pixel) skin leaves the last column of
     * the right arm's back, x=55, transparent.
     */
    public static boolean checkSkin(Bitmap skin) {
        return Color.alpha(skin.getPixel(55, 20)) != 0;
    }
}
