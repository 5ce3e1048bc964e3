/*
 * Drives DressActivity under Robolectric against a local SkinServer on a free port. Each test
 * calls a start overload once. It writes two sample PNGs and starts the server on them, then
 * points AppConfig's base and skin URLs at that server before it builds the activity, so the app's
 * first requests already go there. Results arrive after the click or setup that causes them, so
 * tests wait with Host.waitFor. They then read AppPreferences, the snackbar, the dialogs and the
 * intents the activity started.
 */
package com.dradevik.customskincreator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.widget.EditText;

import com.dradevik.customskincreator.utils.AppConfig;
import com.dradevik.customskincreator.utils.AppPreferences;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;

import server.SkinServer;

/** Verification, import by player name and export to the game, against the skin server stand-in. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SkinServerJobsTest {
    /**
     * A fresh folder for each test. start creates its skins subfolder with newFolder, which throws
     * if that folder exists, so start may run only once per test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private HttpServer server;

    private DressActivity start(int latestVcode, boolean serverUp) throws Exception {
        return start(latestVcode, serverUp, true);
    }

    /**
     * latestVcode is the newest version code the server reports. With serverUp false, the server
     * is stopped right after its port is read, so every request goes to a closed port and fails.
     * online is handed to Host before the activity is built, so the activity's setup already sees
     * it.
     */
    private DressActivity start(int latestVcode, boolean serverUp, boolean online) throws Exception {
        File skins = folder.newFolder("skins");
        // alex is a full 64x64 red skin and old is a legacy 64x32 blue one, so one pixel read
        // tells which skin was imported and at what size.
        writePng(skin(64, 64, Color.RED), new File(skins, "alex.png"));
        writePng(skin(64, 32, Color.BLUE), new File(skins, "old.png"));
        server = SkinServer.start(0, skins, latestVcode);
        AppConfig.baseUrl = "http://localhost:" + server.getAddress().getPort() + "/";
        AppConfig.skinUrl = AppConfig.baseUrl + "skin/";
        if (!serverUp) server.stop(0);
        Host.prepare();
        Host.setOnline(online);
        return Robolectric.buildActivity(DressActivity.class).setup().get();
    }

    @After
    public void stopServer() {
        if (server != null) server.stop(0);
    }

    @Test
    public void startVerifiesThisVersion() throws Exception {
        // The server answers success, meaning an update is needed, only when the sent vcode is
        // below latestVcode. So start(12) verifying and start(13) forcing the update hold only if
        // the app sends 12.
        DressActivity activity = start(12, true);
        Host.waitFor(() -> activity.application.verified);
        assertTrue(ShadowDialog.getShownDialogs().contains(activity.progressDialog));
        assertFalse(activity.progressDialog.isShowing());
        AppPreferences preferences = new AppPreferences(activity);
        // 3 is the adscount the server sends (ADS_COUNT), so this checks that the answer was
        // stored.
        assertEquals(3, preferences.getAdsCount());
        assertEquals(2, preferences.getOpenCount());
    }

    @Test
    public void outdatedVersionShowsTheUpdateDialog() throws Exception {
        DressActivity activity = start(13, true);
        // A failed check leaves verified false, so the wait is on the progress dialog closing
        // instead.
        Host.waitFor(() -> !activity.progressDialog.isShowing());
        Dialog update = ShadowDialog.getLatestDialog();
        assertTrue(update.isShowing());
        assertFalse(shadowOf(update).isCancelable());
        assertFalse(activity.application.verified);
        Host.click(R.id.buttonUpdate);
        assertEquals("market://details?id=com.dradevik.customskincreator",
                shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void startWithoutTheServerOrOffline() throws Exception {
        // The connection is refused, and the app reports that as a generic error, not as offline.
        DressActivity down = start(12, false);
        Host.waitFor(() -> "Something went wrong".equals(Host.snackbar(down)));
        assertEquals(2, new AppPreferences(down).getOpenCount());

        // Offline is reported at once, with no wait. The open count is one higher because
        // preferences persist between activities within a test.
        Host.setOnline(false);
        DressActivity offline = Robolectric.buildActivity(DressActivity.class).setup().get();
        assertEquals("Internet not available", Host.snackbar(offline));
        assertEquals(3, new AppPreferences(offline).getOpenCount());
    }

    /**
     * Grants the read permission (request code 2) only when it is not held yet, then types the
     * name into the search dialog and submits it; callers wait for the result.
     */
    private void searchByName(DressActivity activity, String name) {
        activity.importLayout.performClick();
        if (!activity.hasReadPermission()) Host.answerPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE, 2, true);
        Host.click(R.id.searchOnline);
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.et_searchname)).setText(name);
        Host.click(R.id.search_skin);
    }

    @Test
    public void importByPlayerName() throws Exception {
        DressActivity activity = start(12, true);
        Host.waitFor(() -> activity.application.verified);
        searchByName(activity, "alex");
        // Row 40 exists only in a 64-pixel-tall skin, so red there means alex was loaded at full
        // size.
        Host.waitFor(() -> activity.skinBitmap.getPixel(0, 40) == Color.RED);
        assertEquals(64, activity.skinBitmap.getHeight());

        searchByName(activity, "old");
        Host.waitFor(() -> activity.skinBitmap.getPixel(0, 0) == Color.BLUE);
        assertEquals(64, activity.skinBitmap.getHeight());
        // the legacy skin is widened: its leg strip is mirrored into the lower row
        assertEquals(Color.BLUE, activity.skinBitmap.getPixel(16, 48));
    }

    @Test
    public void importByNameErrors() throws Exception {
        DressActivity activity = start(12, true);
        Host.waitFor(() -> activity.application.verified);
        searchByName(activity, "nobody");
        Host.waitFor(() -> "No skin available".equals(Host.snackbar(activity)));

        // A blank name is refused before any request, since the snackbar is read without waiting.
        searchByName(activity, "  ");
        assertEquals("Please enter user name", Host.snackbar(activity));

        Host.setOnline(false);
        Host.click(R.id.search_skin);
        assertEquals("Internet not available", Host.snackbar(activity));

        activity.importLayout.performClick();
        Host.answerPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE, 2, false);
        assertEquals("Permission denied", Host.snackbar(activity));
    }

    private void export(DressActivity activity, int option) {
        activity.saveLayout.performClick();
        if (!activity.hasWritePermission()) Host.answerPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE, 1, true);
        Host.click(R.id.exportToMineCraft);
        Host.click(option);
    }

    private Bitmap exportedImage(DressActivity activity) throws Exception {
        Intent[] started = new Intent[1];
        // getNextStartedActivity consumes each intent, so intents that are not ACTION_VIEW are
        // dropped while waiting.
        Host.waitFor(() -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null
                && Intent.ACTION_VIEW.equals(started[0].getAction()));
        String url = started[0].getDataString();
        String prefix = "https://www.minecraft.net/profile/skin/remote?url=" + AppConfig.baseUrl + "myimg.php/";
        assertTrue(url, url.startsWith(prefix));
        // Line breaks in the encoded part are percent-encoded to form a valid path. The server's
        // getPath turns %0A back into a line break, and its MIME Base64 decoder skips it.
        try (InputStream in = new URL(AppConfig.baseUrl + "myimg.php/"
                + url.substring(prefix.length()).replace("\n", "%0A")).openStream()) {
            return BitmapFactory.decodeStream(in);
        }
    }

    @Test
    public void exportToTheGame() throws Exception {
        DressActivity activity = start(12, true);
        Host.waitFor(() -> activity.application.verified);
        export(activity, R.id.skinUpgrade);
        assertTrue(exportedImage(activity).sameAs(activity.skinBitmap));
        assertEquals(1, new AppPreferences(activity).getExportCount());

        export(activity, R.id.skinUniversal);
        Bitmap universal = exportedImage(activity);
        // The universal export is cut to 32 rows, yet top pixels such as (8, 8) keep their color.
        assertEquals(32, universal.getHeight());
        assertEquals(activity.skinBitmap.getPixel(8, 8), universal.getPixel(8, 8));
        assertEquals(2, new AppPreferences(activity).getExportCount());
    }

    @Test
    public void exportVerifiesFirstAndShowsARefusal() throws Exception {
        // Started offline, so no verification ran; verified stays false until the export runs the
        // check first.
        DressActivity activity = start(12, true, false);
        Host.setOnline(true);
        assertFalse(activity.application.verified);
        export(activity, R.id.skinUpgrade);
        assertNotNull(exportedImage(activity));
        assertTrue(activity.application.verified);

        // A 32x32 bitmap fails the server's size check, so its refusal message reaches the
        // snackbar.
        activity.skinBitmap = skin(32, 32, Color.GREEN);
        export(activity, R.id.skinUpgrade);
        Host.waitFor(() -> "Only 64x64 or 64x32 PNG skins can be uploaded".equals(Host.snackbar(activity)));
    }

    static Bitmap skin(int width, int height, int color) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        return bitmap;
    }

    static void writePng(Bitmap bitmap, File file) throws Exception {
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality of 100 is ignored.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
