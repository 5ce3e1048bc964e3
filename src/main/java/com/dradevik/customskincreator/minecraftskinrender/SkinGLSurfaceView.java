package com.dradevik.customskincreator.minecraftskinrender;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * The 3D view of the character: a drag turns the model, in proportion to the distance dragged over
 * the screen density.
 */
public class SkinGLSurfaceView extends GLSurfaceView {
    private static final float TOUCH_SCALE = 0.5f;
    private SkinRenderer renderer;
    private float density = 1f;
    private float previousX;
    private float previousY;

    public SkinGLSurfaceView(Context context) {
        super(context);
    }

    public SkinGLSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void initRenderer(SkinRenderer renderer, float density) {
        this.renderer = renderer;
        this.density = density;
        setRenderer(renderer);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (renderer == null) return super.onTouchEvent(event);
        float x = event.getX();
        float y = event.getY();
        if (event.getAction() == MotionEvent.ACTION_MOVE) {
            renderer.model.rotationY += (x - previousX) / density * TOUCH_SCALE;
            renderer.model.rotationX += (y - previousY) / density * TOUCH_SCALE;
        }
        previousX = x;
        previousY = y;
        return true;
    }
}
