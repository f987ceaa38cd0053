package com.km.drawonphotolib.brushes;

import android.graphics.DashPathEffect;
import android.graphics.Paint;

import com.km.drawonphotolib.brushstyles.BrushStyle;

/**
 * A row of round dots, the spacing (at least the size) apart.
 */
public class DottedBrush extends Brush {
    public DottedBrush() {
        super(BrushStyle.DOTTED);
    }

    @Override
    protected void style(Paint paint) {
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setPathEffect(new DashPathEffect(new float[]{0, getSize() + Math.max(getSpacing(), getSize())}, 0));
    }
}
