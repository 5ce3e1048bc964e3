package com.dradevik.customskincreator.minecraftskinrender;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLSurfaceView;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Draws the character textured with its skin. Every GL call goes through the GL10 it is handed.
 * The skin is the raw default resource until setSkinBitmap gives another; a new skin is uploaded
 * at the next frame.
 */
public class SkinRenderer implements GLSurfaceView.Renderer {
    public final SkinModel model;
    private Bitmap skin;
    private volatile boolean skinChanged = true;
    private final int[] texture = new int[1];

    public SkinRenderer(Context context, int defaultSkinRes, boolean slim) {
        model = new SkinModel(slim);
        skin = BitmapFactory.decodeResource(context.getResources(), defaultSkinRes);
    }

    public void setSkinBitmap(Bitmap bitmap) {
        if (bitmap == null) return;
        skin = bitmap;
        skinChanged = true;
    }

    public Bitmap getSkinBitmap() {
        return skin;
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        gl.glClearColor(0f, 0f, 0f, 0f);
        gl.glEnable(GL10.GL_DEPTH_TEST);
        gl.glEnable(GL10.GL_TEXTURE_2D);
        gl.glEnable(GL10.GL_BLEND);
        gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
        gl.glGenTextures(1, texture, 0);
        skinChanged = true;
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        gl.glViewport(0, 0, width, height);
        gl.glMatrixMode(GL10.GL_PROJECTION);
        gl.glLoadIdentity();
        float aspect = height == 0 ? 1f : (float) width / height;
        gl.glFrustumf(-aspect, aspect, -1f, 1f, 2f, 200f);
        gl.glMatrixMode(GL10.GL_MODELVIEW);
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);
        if (skinChanged) {
            uploadSkin(gl);
            skinChanged = false;
        }
        if (!model.isEnabled()) return;
        gl.glLoadIdentity();
        gl.glTranslatef(0f, -4f, -50f);
        gl.glRotatef(model.rotationX, 1f, 0f, 0f);
        gl.glRotatef(model.rotationY, 0f, 1f, 0f);
        gl.glBindTexture(GL10.GL_TEXTURE_2D, texture[0]);
        gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
        gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
        for (SkinModel.Box box : model.boxes) {
            gl.glVertexPointer(3, GL10.GL_FLOAT, 0, box.vertices);
            gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, box.texCoords);
            gl.glDrawArrays(GL10.GL_TRIANGLES, 0, SkinModel.VERTICES_PER_BOX);
        }
        gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
        gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
    }

    // The skin's pixels as RGBA bytes, row by row from the top, into the bound texture.
    private void uploadSkin(GL10 gl) {
        if (skin == null) return;
        int width = skin.getWidth();
        int height = skin.getHeight();
        int[] pixels = new int[width * height];
        skin.getPixels(pixels, 0, width, 0, 0, width, height);
        ByteBuffer rgba = ByteBuffer.allocateDirect(pixels.length * 4).order(ByteOrder.nativeOrder());
        for (int pixel : pixels) {
            rgba.put((byte) (pixel >> 16)).put((byte) (pixel >> 8)).put((byte) pixel).put((byte) (pixel >>> 24));
        }
        rgba.position(0);
        gl.glBindTexture(GL10.GL_TEXTURE_2D, texture[0]);
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_NEAREST);
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_NEAREST);
        gl.glTexImage2D(GL10.GL_TEXTURE_2D, 0, GL10.GL_RGBA, width, height, 0, GL10.GL_RGBA, GL10.GL_UNSIGNED_BYTE, rgba);
    }
}
