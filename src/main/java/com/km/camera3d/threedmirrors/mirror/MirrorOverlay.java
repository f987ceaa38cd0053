/*
 * Base state for items placed on the mirror canvas: a fixed size plus a position, scales and an
 * angle that subclasses change. contains hands the scaled box and the angle to TouchController for
 * the hit test.
 */
package com.km.camera3d.threedmirrors.mirror;

import com.km.textartlibnew.widget.TouchController;

/**
 * A box on the mirror canvas placed by its centre, with x and y scales and an angle (radians).
 */
public class MirrorOverlay {
    protected final float width;
    protected final float height;
    protected float x;
    protected float y;
    protected float scaleX = 1.0f;
    protected float scaleY = 1.0f;
    protected float angle;

    public MirrorOverlay(float width, float height, float x, float y) {
        this.width = width;
        this.height = height;
        this.x = x;
        this.y = y;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    public float getScaleX() {
        return scaleX;
    }

    public float getScaleY() {
        return scaleY;
    }

    public float getAngle() {
        return angle;
    }

    /**
     * Uses the scaled size, so a sticker at scale 2 is hit over twice its width.
     */
    public boolean contains(float px, float py) {
        return TouchController.contains(x, y, angle, width * scaleX, height * scaleY, px, py);
    }
}
