package com.km.camera3d;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An image view whose picture is scaled to cover the whole view and can be moved (panned) within
 * it. The picture always keeps covering the view: a pan stops at the picture's edges.
 */
public class ZoomableImageView extends ImageView {
    private final Matrix imageMatrix = new Matrix();
    private float scale = 1f, transX, transY;
    private ValueAnimator animator;

    public ZoomableImageView(Context context) {
        this(context, null);
    }

    public ZoomableImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        fit();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fit();
    }

    /** Scales the picture to cover the view and centres it. */
    private void fit() {
        Drawable d = getDrawable();
        if (d == null || getWidth() == 0 || getHeight() == 0) return;
        scale = Math.max(getWidth() / (float) d.getIntrinsicWidth(), getHeight() / (float) d.getIntrinsicHeight());
        center(true, true, false);
    }

    /** Moves the picture back to the middle of the view, along the given axes. */
    public void center(boolean horizontal, boolean vertical, boolean animate) {
        Drawable d = getDrawable();
        if (d == null) return;
        float x = horizontal ? (getWidth() - d.getIntrinsicWidth() * scale) / 2 : transX;
        float y = vertical ? (getHeight() - d.getIntrinsicHeight() * scale) / 2 : transY;
        moveTo(x, y, animate ? 300 : 0);
    }

    /** Moves the picture by (dx, dy) pixels over durationMs, as far as its edges allow. */
    public void panBy(float dx, float dy, long durationMs) {
        moveTo(transX + dx, transY + dy, durationMs);
    }

    private void moveTo(float x, float y, long durationMs) {
        Drawable d = getDrawable();
        if (d == null) return;
        final float toX = clamp(x, getWidth() - d.getIntrinsicWidth() * scale);
        final float toY = clamp(y, getHeight() - d.getIntrinsicHeight() * scale);
        if (animator != null) animator.cancel();
        if (durationMs <= 0) {
            apply(toX, toY);
            return;
        }
        final float fromX = transX, fromY = transY;
        animator = ValueAnimator.ofFloat(0f, 1f).setDuration(durationMs);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator a) {
                float f = a.getAnimatedFraction();
                apply(fromX + (toX - fromX) * f, fromY + (toY - fromY) * f);
            }
        });
        animator.start();
    }

    /** Keeps a translation between min (the picture's far edge at the view's edge) and 0. */
    private static float clamp(float t, float min) {
        return min >= 0 ? min / 2 : Math.max(min, Math.min(0, t));
    }

    private void apply(float x, float y) {
        transX = x;
        transY = y;
        imageMatrix.setScale(scale, scale);
        imageMatrix.postTranslate(x, y);
        setImageMatrix(imageMatrix);
    }
}
