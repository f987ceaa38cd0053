package com.km.camera3d.utils;

import android.view.MotionEvent;

/**
 * Two-finger pinch: the zoom is the scale at the start of the pinch times the ratio of the finger
 * distance now to the distance when the second finger went down.
 */
public class ScaleDetector {
    private final OnScaleListener listener;
    private float scale = 1.0f;
    private float startScale;
    private float startSpan;

    public ScaleDetector(OnScaleListener listener) {
        this.listener = listener;
    }

    public boolean onTouchEvent(MotionEvent event) {
        if (event.getPointerCount() < 2)
            return false;
        float span = (float) Math.hypot(event.getX(1) - event.getX(0), event.getY(1) - event.getY(0));
        if (event.getActionMasked() == MotionEvent.ACTION_POINTER_DOWN) {
            startSpan = span;
            startScale = scale;
        } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE && startSpan > 0) {
            scale = startScale * span / startSpan;
            listener.onScale(this);
        }
        return true;
    }

    public float getScale() {
        return scale;
    }

    public void setScale(float scale) {
        this.scale = scale;
    }

    public interface OnScaleListener {
        void onScale(ScaleDetector detector);
    }
}
