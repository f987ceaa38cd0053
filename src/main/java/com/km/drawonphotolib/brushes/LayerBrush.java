package com.km.drawonphotolib.brushes;

import android.graphics.Canvas;

import com.km.drawonphotolib.brushstyles.BrushStyle;

/**
 * A half-transparent stroke drawn in its own view-sized layer, so where it crosses itself it does not get darker.
 */
public class LayerBrush extends Brush {
    private final int width;
    private final int height;

    public LayerBrush(int width, int height) {
        super(BrushStyle.LAYER);
        this.width = width;
        this.height = height;
    }

    @Override
    protected void drawStroke(Canvas canvas) {
        canvas.saveLayerAlpha(0, 0, width, height, 128);
        canvas.drawPath(path, paint);
        canvas.restore();
    }
}
