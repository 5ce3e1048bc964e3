package com.dradevik.customskincreator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.SystemClock;
import android.util.Base64;
import android.view.MotionEvent;
import android.widget.TextView;

import com.dradevik.customskincreator.minecraftskinrender.SkinGLSurfaceView;
import com.dradevik.customskincreator.minecraftskinrender.SkinModel;
import com.dradevik.customskincreator.minecraftskinrender.SkinRenderer;
import com.dradevik.customskincreator.minecraftskinrender.SkinUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Proxy;
import java.nio.ByteBuffer;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

/** Parts, auto, reset, preview, the 3D view and the full-skin screen. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditorJobsTest {
    // a pixel each placeholder layer paints, and the colour of its items 1 and 2
    static final int[][] EYE = {{9, 12}, {Color.rgb(0, 90, 255), Color.rgb(0, 200, 0)}};
    static final int[][] HAT = {{40, 4}, {Color.rgb(255, 0, 0), Color.rgb(0, 0, 160)}};
    static final int[][] HAIR = {{4, 4}, {Color.rgb(255, 220, 0), Color.rgb(255, 100, 180)}};
    private DressActivity activity;
    private Bitmap base;

    @Before
    public void start() {
        Host.prepare();
        Host.setOnline(false);
        activity = Robolectric.buildActivity(DressActivity.class).setup().get();
        base = DressActivity.loadSkinAsset(activity, "skins/character.glx");
    }

    private int pixel(int[][] layer) {
        return activity.skinBitmap.getPixel(layer[0][0], layer[0][1]);
    }

    private void waitForPixel(int[][] layer, int color) {
        Host.waitFor(() -> pixel(layer) == color);
    }

    @Test
    public void pickPartsCyclesAndRecomposes() {
        activity.findViewById(R.id.linearLayoutHair).performClick();
        activity.nextArrow.performClick();
        waitForPixel(HAIR, HAIR[1][0]);
        TextView[] labels = {activity.skinColorLabel, activity.eyeLabel, activity.glassLabel, activity.hatLabel,
                activity.hairLabel, activity.faceLabel, activity.jacketLabel, activity.pantLabel};
        int[] tabs = {R.id.linearLayoutSkinColor, R.id.linearLayoutEye, R.id.linearLayoutGlass, R.id.linearLayoutHat,
                R.id.linearLayoutHair, R.id.linearLayoutFace, R.id.linearLayoutJacket, R.id.linearLayoutPant};
        for (int tab = tabs.length - 1; tab >= 0; tab--) {
            activity.findViewById(tabs[tab]).performClick();
            for (int i = 0; i < labels.length; i++) {
                int expected = i == tab ? R.color.green : R.color.white;
                assertEquals(activity.getResources().getColor(expected), labels[i].getCurrentTextColor());
            }
        }
        activity.findViewById(R.id.linearLayoutEye).performClick();
        assertEquals("0/2", activity.numberLabel.getText().toString());
        assertEquals(R.drawable.empty, shadowOf(activity.effectImage.getDrawable()).getCreatedFromResId());

        activity.nextArrow.performClick();
        assertEquals("1/2", activity.numberLabel.getText().toString());
        assertEquals(R.drawable.ic_eye1, shadowOf(activity.effectImage.getDrawable()).getCreatedFromResId());
        waitForPixel(EYE, EYE[1][0]);
        assertEquals(HAIR[1][0], pixel(HAIR));
        activity.nextArrow.performClick();
        waitForPixel(EYE, EYE[1][1]);
        activity.nextArrow.performClick();
        assertEquals("0/2", activity.numberLabel.getText().toString());
        waitForPixel(EYE, base.getPixel(9, 12));
        activity.backArrow.performClick();
        assertEquals("2/2", activity.numberLabel.getText().toString());
        waitForPixel(EYE, EYE[1][1]);

        // cancel clears the current category only
        activity.cancelEffectLayout.performClick();
        assertEquals("0/2", activity.numberLabel.getText().toString());
        waitForPixel(EYE, base.getPixel(9, 12));
        assertEquals(HAIR[1][0], pixel(HAIR));
    }

    @Test
    public void autoDressesEveryCategory() {
        activity.autoLayout.performClick();
        Host.waitFor(() -> activity.skinBitmap != activity.originalSkin);
        for (String name : new String[]{activity.skinPartName, activity.eyeName, activity.glassName, activity.hatName,
                activity.hairName, activity.faceName, activity.jacketName, activity.pantName}) {
            assertTrue(name, name.matches("[a-z]+[12]"));
        }
        int[][][] layers = {EYE, HAT, HAIR};
        String[] names = {activity.eyeName, activity.hatName, activity.hairName};
        for (int i = 0; i < layers.length; i++) {
            int item = names[i].charAt(names[i].length() - 1) - '1';
            assertEquals(names[i], layers[i][1][item], pixel(layers[i]));
        }
    }

    @Test
    public void resetAsksThenReturnsToTheBaseSkin() {
        activity.findViewById(R.id.linearLayoutHat).performClick();
        activity.nextArrow.performClick();
        waitForPixel(HAT, HAT[1][0]);
        activity.resetLayout.performClick();
        Host.click(R.id.buttonNo);
        assertEquals(HAT[1][0], pixel(HAT));
        activity.resetLayout.performClick();
        Host.click(R.id.btnYes);
        assertTrue(base.sameAs(activity.skinBitmap));
        assertEquals(activity.getResources().getColor(R.color.green), activity.skinColorLabel.getCurrentTextColor());
        assertEquals("ic_skin", com.dradevik.customskincreator.utils.AppConfig.category);
    }

    private static SkinRenderer renderer(SkinGLSurfaceView view) {
        return ReflectionHelpers.getField(view, "renderer");
    }

    private static float minX(SkinModel.Box box) {
        float min = Float.MAX_VALUE;
        for (int i = 0; i < box.vertices.capacity(); i += 3) min = Math.min(min, box.vertices.get(i));
        return min;
    }

    @Test
    public void previewShowsTheSkinOnTheModelItsArmsNeed() {
        activity.previewLayout.performClick();
        SkinRenderer classic = renderer(ShadowDialog.getLatestDialog().findViewById(R.id.skins2));
        assertTrue(classic.getSkinBitmap().sameAs(activity.skinBitmap));
        assertEquals(-8f, minX(classic.model.boxes[2]), 0f);

        Bitmap slim = activity.skinBitmap.copy(Bitmap.Config.ARGB_8888, true);
        for (int y = 16; y < 32; y++) {
            slim.setPixel(54, y, Color.TRANSPARENT);
            slim.setPixel(55, y, Color.TRANSPARENT);
        }
        activity.skinBitmap = slim;
        activity.previewLayout.performClick();
        assertEquals(-7f, minX(renderer(ShadowDialog.getLatestDialog().findViewById(R.id.skins2)).model.boxes[2]), 0f);
        assertTrue(SkinUtils.checkSkin(base));
        assertFalse(SkinUtils.checkSkin(slim));
    }

    /** A GL10 that records every call. */
    static GL10 recorder(List<Object[]> calls) {
        return (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[]{GL10.class}, (proxy, method, args) -> {
            Object[] call = new Object[(args == null ? 0 : args.length) + 1];
            call[0] = method.getName();
            if (args != null) System.arraycopy(args, 0, call, 1, args.length);
            calls.add(call);
            return null;
        });
    }

    static List<Object[]> named(List<Object[]> calls, String name) {
        List<Object[]> found = new ArrayList<>();
        for (Object[] call : calls) if (call[0].equals(name)) found.add(call);
        return found;
    }

    @Test
    public void rendererDrawsTheTexturedModelAndTurnsByTouch() {
        SkinRenderer renderer = new SkinRenderer(activity, R.raw.nullchar, false);
        List<Object[]> calls = new ArrayList<>();
        GL10 gl = recorder(calls);
        renderer.onSurfaceCreated(gl, null);
        renderer.onSurfaceChanged(gl, 200, 100);
        renderer.onDrawFrame(gl);
        assertTrue(named(calls, "glDrawArrays").isEmpty());
        // the raw default skin is uploaded as RGBA rows
        Bitmap standard = BitmapFactory.decodeResource(activity.getResources(), R.raw.nullchar);
        ByteBuffer texture = (ByteBuffer) named(calls, "glTexImage2D").get(0)[9];
        int at = (20 * 64 + 44) * 4;
        assertEquals(Color.red(standard.getPixel(44, 20)), texture.get(at) & 0xff);
        assertEquals(Color.alpha(standard.getPixel(44, 20)), texture.get(at + 3) & 0xff);

        calls.clear();
        renderer.model.setEnabled(true);
        renderer.setSkinBitmap(activity.skinBitmap);
        renderer.onDrawFrame(gl);
        assertEquals(1, named(calls, "glTexImage2D").size());
        assertEquals(12, named(calls, "glDrawArrays").size());
        // the head's front face: the first triangle's corners, textured from the 8x8 square at (8, 8)
        FloatBuffer head = (FloatBuffer) named(calls, "glVertexPointer").get(0)[4];
        FloatBuffer headUv = (FloatBuffer) named(calls, "glTexCoordPointer").get(0)[4];
        assertEquals(-4f, head.get(0), 0f);
        assertEquals(20f, head.get(1), 0f);
        assertEquals(4f, head.get(2), 0f);
        assertEquals(8 / 64f, headUv.get(0), 0f);
        assertEquals(8 / 64f, headUv.get(1), 0f);
        assertEquals(16 / 64f, headUv.get(4), 0f);
        assertEquals(16 / 64f, headUv.get(5), 0f);

        SkinGLSurfaceView view = activity.findViewById(R.id.skins);
        SkinRenderer shown = renderer(view);
        float density = activity.getResources().getDisplayMetrics().density;
        long now = SystemClock.uptimeMillis();
        view.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        view.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 50, 30, 0));
        assertEquals(40 / density * 0.5f, shown.model.rotationY, 0.001f);
        assertEquals(20 / density * 0.5f, shown.model.rotationX, 0.001f);
    }

    private static SkinRenderer fullSkin(String extra) {
        Intent intent = new Intent().putExtra("bitmap", extra);
        FullSkinActivity full = Robolectric.buildActivity(FullSkinActivity.class, intent).setup().get();
        return renderer(full.findViewById(R.id.skins2));
    }

    @Test
    public void fullSkinScreenShowsTheGivenSkinWidened() {
        Bitmap legacy = Bitmap.createBitmap(64, 32, Bitmap.Config.ARGB_8888);
        legacy.eraseColor(Color.GRAY);
        for (int y = 16; y < 32; y++) {
            legacy.setPixel(0, y, Color.RED);
            legacy.setPixel(40, y, Color.BLUE);
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        legacy.compress(Bitmap.CompressFormat.PNG, 100, png);
        Bitmap shown = fullSkin(Base64.encodeToString(png.toByteArray(), Base64.DEFAULT)).getSkinBitmap();
        assertEquals(64, shown.getHeight());
        assertEquals(Color.GRAY, shown.getPixel(1, 1));
        // each 4-pixel strip is mirrored in place: source x=0 lands at x=19 and x=40 at x=35
        assertEquals(Color.RED, shown.getPixel(19, 50));
        assertEquals(Color.BLUE, shown.getPixel(35, 50));
        assertNotEquals(Color.RED, shown.getPixel(16, 50));

        Bitmap standard = BitmapFactory.decodeResource(RuntimeEnvironment.getApplication().getResources(), R.raw.nullchar);
        assertTrue(standard.sameAs(fullSkin("").getSkinBitmap()));
    }

    @Test
    public void everyGlxAssetDecodesToASkin() throws Exception {
        for (String category : activity.getAssets().list("effect")) {
            for (String file : activity.getAssets().list("effect/" + category)) {
                Bitmap layer = DressActivity.loadSkinAsset(activity, "effect/" + category + "/" + file);
                assertEquals(file, 64, layer.getWidth());
                assertEquals(file, 64, layer.getHeight());
            }
        }
        assertEquals("abdefghijkl", BaseSkinActivity.removeCharAt("abcdefghijkl"));
    }
}
