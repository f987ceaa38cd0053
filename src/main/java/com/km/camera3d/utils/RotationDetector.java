package com.km.camera3d.utils;

import android.view.MotionEvent;

/**
 * Two-finger twist: the angle in degrees (clockwise on screen) that the line between the first two
 * fingers has turned since the second finger went down.
 */
public class RotationDetector {
    private final OnRotationListener listener;
    private float startAngle;
    private float angle;

    public RotationDetector(OnRotationListener listener) {
        this.listener = listener;
    }

    public boolean onTouchEvent(MotionEvent event) {
        if (event.getPointerCount() < 2)
            return false;
        float now = (float) Math.toDegrees(Math.atan2(event.getY(1) - event.getY(0), event.getX(1) - event.getX(0)));
        if (event.getActionMasked() == MotionEvent.ACTION_POINTER_DOWN) {
            startAngle = now;
        } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
            angle = now - startAngle;
            listener.onRotation(this);
        }
        return true;
    }

    public float getAngle() {
        return angle;
    }

    public interface OnRotationListener {
        void onRotation(RotationDetector detector);
    }
}
