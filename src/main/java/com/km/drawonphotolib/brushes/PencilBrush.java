/*
 * Draws a third of the size wide, never under 1 pixel, at alpha 190, with a small fixed jitter
 * that does not grow with size.
 */
package com.km.drawonphotolib.brushes;

import android.graphics.DiscretePathEffect;
import android.graphics.Paint;

import com.km.drawonphotolib.brushstyles.BrushStyle;

/**
 * A thin, light grained line.
 */
public class PencilBrush extends Brush {
    public PencilBrush() {
        super(BrushStyle.PENCIL);
    }

    @Override
    protected void style(Paint paint) {
        paint.setStrokeWidth(Math.max(1, getSize() / 3f));
        paint.setAlpha(190);
        paint.setPathEffect(new DiscretePathEffect(2, 0.6f));
    }
}
