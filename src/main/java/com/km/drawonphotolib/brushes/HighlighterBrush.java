/*
 * Replaces the width and cap that Brush.draw sets before calling style: size 10 gives a 20-pixel
 * band with flat ends at alpha 90 of 255.
 */
package com.km.drawonphotolib.brushes;

import android.graphics.Paint;

import com.km.drawonphotolib.brushstyles.BrushStyle;

/**
 * A wide, mostly transparent band with flat ends.
 */
public class HighlighterBrush extends Brush {
    public HighlighterBrush() {
        super(BrushStyle.HIGHLIGHTER);
    }

    @Override
    protected void style(Paint paint) {
        paint.setStrokeWidth(getSize() * 2f);
        paint.setStrokeCap(Paint.Cap.BUTT);
        paint.setAlpha(90);
    }
}
