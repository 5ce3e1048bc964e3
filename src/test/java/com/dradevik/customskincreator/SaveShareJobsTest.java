/*
 * Checks saving, sharing and importing skins and the free export limit. The @Before start runs
 * Host.prepare, builds the activity and waits for its interstitial ad, so each test begins with a
 * fresh export count in AppPreferences. openSaveDialog, saveAs and pickFromGallery drive the
 * dialogs as a user would and grant storage permission when asked. The tests then read the gallery
 * file, the content stream or the skin bitmap, with native graphics mode making PNG encoding and
 * decoding real.
 */
package com.dradevik.customskincreator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.dradevik.customskincreator.utils.AppPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;

/** Save to gallery, share, import from gallery and the free export limit. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SaveShareJobsTest {
    private DressActivity activity;
    private AppPreferences preferences;

    @Before
    public void start() {
        Host.prepare();
        activity = Robolectric.buildActivity(DressActivity.class).setup().get();
        // interstitialAd is filled in later through the main looper, so the test waits for it
        // before any export.
        Host.waitFor(() -> activity.interstitialAd != null);
        preferences = new AppPreferences(activity);
    }

    private void openSaveDialog() {
        activity.saveLayout.performClick();
        // The permission is answered only when it is not yet held, so later calls in a test open
        // the dialog directly.
        if (!activity.hasWritePermission()) Host.answerPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE, 1, true);
    }

    private static File gallery(String name) {
        // Saved skins are expected as SkinCreator/<name>.png under external storage.
        return new File(Environment.getExternalStorageDirectory(), "SkinCreator/" + name + ".png");
    }

    private void saveAs(int option, String name, boolean byKeyboard) {
        openSaveDialog();
        Host.click(R.id.saveToGallery);
        // option picks the skin format, skinUpgrade or skinUniversal, in the dialog that follows
        // saveToGallery.
        Host.click(option);
        EditText field = ShadowDialog.getLatestDialog().findViewById(R.id.et_file_name);
        field.setText(name);
        // byKeyboard confirms through the IME done action instead of the save button, so both
        // paths are covered.
        if (byKeyboard) field.onEditorAction(EditorInfo.IME_ACTION_DONE);
        else Host.click(R.id.save_skin);
    }

    @Test
    public void saveToGallery() {
        saveAs(R.id.skinUpgrade, "mine", false);
        Bitmap saved = BitmapFactory.decodeFile(gallery("mine").getPath());
        assertTrue(saved.sameAs(activity.skinBitmap));
        assertEquals("Skin saved to gallery", Host.snackbar(activity));

        saveAs(R.id.skinUniversal, "old", true);
        Bitmap universal = BitmapFactory.decodeFile(gallery("old").getPath());
        // The universal format is written 32 pixels high, while the editor bitmap is 64.
        assertEquals(32, universal.getHeight());
        // Each successful save adds one to the export count.
        assertEquals(2, preferences.getExportCount());
    }

    @Test
    public void saveErrors() {
        saveAs(R.id.skinUpgrade, "", false);
        assertEquals("Please enter file name", ShadowToast.getTextOfLatestToast());
        File folder = gallery("x").getParentFile();
        // An empty name saves nothing: the folder is absent or empty and the count stays 0.
        assertTrue(!folder.exists() || folder.list().length == 0);
        assertEquals(0, preferences.getExportCount());

        activity.saveLayout.performClick();
        // Denying the storage permission shows a snackbar instead of the dialog.
        Host.answerPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE, 1, false);
        assertEquals("Permission denied", Host.snackbar(activity));
    }

    @Test
    public void shareSendsTheSavedFileThroughTheFileProvider() throws Exception {
        openSaveDialog();
        Host.click(R.id.share);
        Host.click(R.id.skinUpgrade);
        Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/*", send.getType());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.dradevik.customskincreator.fileprovider", stream.getAuthority());
        // Reading the content URI back shows that the file provider serves the same pixels as the
        // editor bitmap.
        try (InputStream in = activity.getContentResolver().openInputStream(stream)) {
            assertTrue(BitmapFactory.decodeStream(in).sameAs(activity.skinBitmap));
        }
        assertEquals(1, preferences.getExportCount());
    }

    private void pickFromGallery(Bitmap picked) {
        activity.importLayout.performClick();
        Host.answerPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE, 2, true);
        Host.click(R.id.fromGallery);
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(DressActivity.GALLERY_REQUEST_CODE, request.requestCode);
        assertEquals(Intent.ACTION_GET_CONTENT, request.intent.getAction());
        assertEquals("image/*", request.intent.getType());
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        picked.compress(Bitmap.CompressFormat.PNG, 100, png);
        // The URI ends in width and height joined, for example 6464 or 6432, so each picked bitmap
        // gets its own registered stream.
        Uri uri = Uri.parse("content://media/external/images/media/" + picked.getWidth() + picked.getHeight());
        shadowOf(activity.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(png.toByteArray()));
        // Delivers RESULT_OK with the URI to the activity, as the gallery app would.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(uri));
    }

    @Test
    public void importFromGallery() {
        pickFromGallery(SkinServerJobsTest.skin(64, 64, Color.MAGENTA));
        Host.waitFor(() -> activity.skinBitmap.getPixel(5, 5) == Color.MAGENTA);

        pickFromGallery(SkinServerJobsTest.skin(64, 32, Color.CYAN));
        // A 64x32 image is accepted and the skin stays 64 high. Pixel (20, 50) lies in the lower
        // half and still comes out cyan.
        Host.waitFor(() -> activity.skinBitmap.getPixel(5, 5) == Color.CYAN);
        assertEquals(64, activity.skinBitmap.getHeight());
        assertEquals(Color.CYAN, activity.skinBitmap.getPixel(20, 50));

        pickFromGallery(SkinServerJobsTest.skin(32, 32, Color.YELLOW));
        // A 32x32 image is refused with a snackbar, and the previous cyan skin is kept.
        Host.waitFor(() -> "Please select proper image".equals(Host.snackbar(activity)));
        assertEquals(Color.CYAN, activity.skinBitmap.getPixel(5, 5));
    }

    @Test
    public void freeExportLimit() {
        // At 5 exports, saving opens the reward dialog instead of the format dialog.
        preferences.setExportCount(5);
        openSaveDialog();
        Host.click(R.id.saveToGallery);
        Dialog reward = ShadowDialog.getLatestDialog();
        assertNotNull(reward.findViewById(R.id.watchVideo));
        Host.click(R.id.watchVideo);
        // Watching the video resets the count to 0 and brings back the export dialog.
        assertEquals(0, preferences.getExportCount());
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.exportToMineCraft));
        assertEquals("Congratulation! You get 5 more slots for export, save and share", ShadowToast.getTextOfLatestToast());

        preferences.setExportCount(5);
        // Share in that dialog, again at 5, offers getPremium, which opens the remove-ads dialog.
        Host.click(R.id.share);
        Host.click(R.id.getPremium);
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.buttonRemoveAds));
    }

    @Test
    public void limitBranches() {
        preferences.setExportCount(4);
        // From 4, one more save is still allowed and brings the count to 5.
        saveAs(R.id.skinUpgrade, "fifth", false);
        assertTrue(gallery("fifth").exists());
        assertEquals(5, preferences.getExportCount());

        openSaveDialog();
        // Exporting at 5 is blocked by the reward dialog as well.
        Host.click(R.id.exportToMineCraft);
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.watchVideo));

        preferences.setPremium(true);
        // A premium user saves at the limit, and the count stays 5.
        saveAs(R.id.skinUpgrade, "premium", false);
        assertTrue(gallery("premium").exists());
        assertEquals(5, preferences.getExportCount());
    }
}
