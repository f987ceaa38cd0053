/*
 * Replaces the base width, cap and alpha: size 10 draws 15 pixels wide at alpha 210 of 255, with
 * square ends reaching half the width past each endpoint.
 */
package com.km.drawonphotolib.brushes;

import android.graphics.Paint;

import com.km.drawonphotolib.brushstyles.BrushStyle;

/**
 * A broad, slightly see-through line with square ends.
 */
public class MarkerBrush extends Brush {
    public MarkerBrush() {
        super(BrushStyle.MARKER);
    }

    @Override
    protected void style(Paint paint) {
        paint.setStrokeWidth(getSize() * 1.5f);
        paint.setStrokeCap(Paint.Cap.SQUARE);
        paint.setAlpha(210);
    }
}
