/*
 * Shows a full-screen 3D preview of one skin, passed in as Base64 text, over an animated
 * background image. The layout is set before initServices so the ad banners can be found. The skin
 * is decoded and, if it uses the 64x32 layout, converted to 64x64 before the renderer receives it.
 */
package com.dradevik.customskincreator;

import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.opengl.GLSurfaceView;
import android.os.Bundle;

import com.flaviofaria.kenburnsview.KenBurnsView;
import com.dradevik.customskincreator.minecraftskinrender.SkinGLSurfaceView;
import com.dradevik.customskincreator.minecraftskinrender.SkinRenderer;

public class FullSkinActivity extends BaseSkinActivity {
    private SkinGLSurfaceView skinSurface;
    private SkinRenderer skinRenderer;
    boolean isPremium = false;
    private Bitmap skinBitmap = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_full_skin);

        initServices();
        setAllTypefaceMinecraftia(getWindow().getDecorView().findViewById(android.R.id.content));
        isPremium = preferences.isPremium();
        updateAdVisibility(isPremium);

        String bitmapExtra = getIntent().getStringExtra("bitmap");
        // The intent must carry a "bitmap" extra: if it is missing, getStringExtra returns null
        // and length() throws. An empty string leaves skinBitmap null, so no skin is passed to the
        // renderer.
        if (bitmapExtra.length() > 0) {
            skinBitmap = decodeBase64Bitmap(bitmapExtra);
        }
        skinSurface = findViewById(R.id.skins2);

        skinRenderer = new SkinRenderer(this, R.raw.nullchar, false);

        // The 8-bit RGBA surface with a translucent format and z-order on top lets the rendered
        // model sit over the background image behind it.
        skinSurface.setEGLConfigChooser(8, 8, 8, 8, 16, 0);
        skinSurface.getHolder().setFormat(PixelFormat.TRANSLUCENT);
        skinSurface.setZOrderOnTop(true);
        skinSurface.initRenderer(skinRenderer, getResources().getDisplayMetrics().density);
        skinSurface.setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);
        skinRenderer.model.setEnabled(true);

        KenBurnsView kenBurns = findViewById(R.id.imageFull);
        kenBurns.setImageResource(R.drawable.back_lake);

        if (skinBitmap != null) {
            // Only an exact 64x32 image is converted. Any other size, such as 64x64, is passed to
            // the renderer unchanged.
            if (skinBitmap.getWidth() == 64 && skinBitmap.getHeight() == 32) {
                skinBitmap = convertLegacySkin(skinBitmap);
            }
            skinRenderer.setSkinBitmap(skinBitmap);
        }

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }
}
