/*
 * Starts the editor activity once under Robolectric and checks its first screen: the skin bitmap
 * matches the decoded character asset, the counter reads 0/2, the skin colour label is green and
 * the eye label is white.
 */
package com.dradevik.customskincreator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class EditorStartTest {

    @Test
    public void editorStartsOnTheBaseSkin() {
        // Zeroes AppConfig's static Index fields so that state left by an earlier test in this JVM
        // cannot change the first screen.
        Host.prepare();
        DressActivity activity = Robolectric.buildActivity(DressActivity.class).setup().get();
        Bitmap base = DressActivity.loadSkinAsset(RuntimeEnvironment.getApplication(), "skins/character.glx");
        assertTrue(base.sameAs(activity.skinBitmap));
        assertEquals("0/2", activity.numberLabel.getText().toString());
        int green = activity.getResources().getColor(R.color.green);
        assertEquals(green, activity.skinColorLabel.getCurrentTextColor());
        assertEquals(activity.getResources().getColor(R.color.white), activity.eyeLabel.getCurrentTextColor());
    }
}
