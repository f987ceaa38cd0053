package com.km.camera3d.threedmirrors.mirror;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.view.MotionEvent;

/**
 * Four-mirror layout: bounds is split into quadrants at its centre. The type names the quadrant
 * that shows the photo; its side neighbour shows the reflected copy, and the other row is the
 * upside-down reflection of that row. One-finger drags pan the photo and every copy with it.
 */
public class MirrorSplit implements Mirror {

    public enum Type {
        TOP_LEFT,
        TOP_RIGHT,
        BOTTOM_LEFT,
        BOTTOM_RIGHT
    }

    private final Bitmap source;
    private Bitmap mirrorBitmap;
    private MirrorMode mode;
    private int angle;
    private final float centerX;
    private final float centerY;
    private final RectF mainClip;
    private final RectF mainRect;
    private float lastX;
    private float lastY;

    // angle is kept for getAngle only: the copy is never turned, so it stays a true reflection.
    public MirrorSplit(Context context, Bitmap source, Type type, int angle, MirrorMode mode, RectF bounds) {
        this.source = source;
        this.mode = mode;
        this.angle = angle;
        this.centerX = bounds.centerX();
        this.centerY = bounds.centerY();
        boolean left = type == Type.TOP_LEFT || type == Type.BOTTOM_LEFT;
        boolean top = type == Type.TOP_LEFT || type == Type.TOP_RIGHT;
        this.mainClip = new RectF(left ? bounds.left : centerX, top ? bounds.top : centerY,
                left ? centerX : bounds.right, top ? centerY : bounds.bottom);
        this.mirrorBitmap = MirrorBitmaps.create(context.getResources(), source, -1, mode);
        // Cover fit with the same 1.1 zoom as the two-mirror layouts, so a drag has room.
        float scale = Math.max(mainClip.width() / source.getWidth(), mainClip.height() / source.getHeight()) * 1.1f;
        float halfW = source.getWidth() * scale / 2.0f;
        float halfH = source.getHeight() * scale / 2.0f;
        this.mainRect = new RectF(mainClip.centerX() - halfW, mainClip.centerY() - halfH,
                mainClip.centerX() + halfW, mainClip.centerY() + halfH);
    }

    @Override
    public void onTouch(MotionEvent event) {
        if (event.getPointerCount() > 1) {
            return;
        }
        if (event.getAction() == MotionEvent.ACTION_MOVE) {
            float dx = event.getX() - lastX;
            float dy = event.getY() - lastY;
            mainRect.offset(dx, dy);
            // The photo must keep covering its quadrant, else the move is undone.
            if (!mainRect.contains(mainClip)) {
                mainRect.offset(-dx, -dy);
            }
        }
        lastX = event.getX();
        lastY = event.getY();
    }

    @Override
    public MirrorMode getMode() {
        return mode;
    }

    @Override
    public void setMode(MirrorMode mode) {
        this.mode = mode;
    }

    @Override
    public int getAngle() {
        return angle;
    }

    @Override
    public void setAngle(int angle) {
        this.angle = angle;
    }

    @Override
    public void draw(Canvas canvas) {
        RectF mirrorClip = new RectF(2 * centerX - mainClip.right, mainClip.top, 2 * centerX - mainClip.left, mainClip.bottom);
        RectF mirrorRect = new RectF(2 * centerX - mainRect.right, mainRect.top, 2 * centerX - mainRect.left, mainRect.bottom);
        for (int row = 0; row < 2; row++) {
            canvas.save();
            if (row == 1) {
                canvas.scale(1.0f, -1.0f, centerX, centerY);
            }
            canvas.save();
            canvas.clipRect(mainClip);
            canvas.drawBitmap(source, null, mainRect, null);
            canvas.restore();
            canvas.save();
            canvas.clipRect(mirrorClip);
            canvas.drawBitmap(mirrorBitmap, null, mirrorRect, null);
            canvas.restore();
            canvas.restore();
        }
    }

    @Override
    public void recycle() {
        if (mirrorBitmap != null) {
            mirrorBitmap.recycle();
            mirrorBitmap = null;
        }
    }

    @Override
    public void onDestroy() {
        recycle();
    }
}
