/*
 * Splits the path into 4-pixel segments jittered by a quarter of the size, 2.5 pixels at size 10,
 * and draws at alpha 220 of 255.
 */
package com.km.drawonphotolib.brushes;

import android.graphics.DiscretePathEffect;
import android.graphics.Paint;

import com.km.drawonphotolib.brushstyles.BrushStyle;

/**
 * A rough, waxy line whose edge wanders.
 */
public class CrayonBrush extends Brush {
    public CrayonBrush() {
        super(BrushStyle.CRAYON);
    }

    @Override
    protected void style(Paint paint) {
        paint.setPathEffect(new DiscretePathEffect(4, getSize() / 4f));
        paint.setAlpha(220);
    }
}
