package com.dradevik.customskincreator;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

/**
 * Starts the app under Robolectric as its host (not a test): DressActivity, or FullSkinActivity
 * showing the PNG given as the first argument. Prints the texts on screen and writes a screenshot
 * to target/.
 */
public class AppStart {
    public static void main(String[] args) {
        // Run is loaded again in Robolectric's sandbox, so the argument goes by a system property.
        System.setProperty("appstart.png", args.length > 0 ? args[0].trim() : "");
        Result result = JUnitCore.runClasses(Run.class);
        result.getFailures().forEach(failure -> System.err.println(failure.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(qualifiers = "w731dp-h411dp-land")
    public static class Run {
        @Test
        public void start() throws Exception {
            Host.prepare();
            String skinPng = System.getProperty("appstart.png", "");
            Activity activity;
            String name;
            if (skinPng.isEmpty()) {
                activity = Robolectric.buildActivity(DressActivity.class).setup().get();
                name = "editor";
            } else {
                byte[] png = Files.readAllBytes(new File(skinPng).toPath());
                Intent intent = new Intent().putExtra("bitmap", Base64.encodeToString(png, Base64.DEFAULT));
                activity = Robolectric.buildActivity(FullSkinActivity.class, intent).setup().get();
                name = "fullskin";
            }
            long settle = System.currentTimeMillis() + 3000;
            Host.waitFor(() -> System.currentTimeMillis() > settle);
            System.out.println("Screen " + activity.getClass().getSimpleName() + ":");
            printTexts(activity.getWindow().getDecorView());
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                if (dialog.isShowing()) {
                    System.out.println("Dialog:");
                    printTexts(dialog.getWindow().getDecorView());
                }
            }
            View root = activity.getWindow().getDecorView();
            Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(shot));
            File out = new File("target/screen-" + name + ".png");
            try (FileOutputStream stream = new FileOutputStream(out)) {
                shot.compress(Bitmap.CompressFormat.PNG, 100, stream);
            }
            System.out.println("Screenshot: " + out.getAbsolutePath());
        }

        private static void printTexts(View view) {
            if (view.getVisibility() != View.VISIBLE) return;
            if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
                System.out.println("  " + ((TextView) view).getText());
            }
            if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    printTexts(((ViewGroup) view).getChildAt(i));
                }
            }
        }
    }
}
