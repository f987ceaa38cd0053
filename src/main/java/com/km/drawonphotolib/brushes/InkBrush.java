package com.km.drawonphotolib.brushes;

import android.graphics.BlurMaskFilter;
import android.graphics.Paint;

import com.km.drawonphotolib.brushstyles.BrushStyle;

/**
 * A solid line that bleeds a little at its edges.
 */
public class InkBrush extends Brush {
    public InkBrush() {
        super(BrushStyle.INK);
    }

    @Override
    protected void style(Paint paint) {
        paint.setMaskFilter(new BlurMaskFilter(Math.max(1, getSize() / 6f), BlurMaskFilter.Blur.SOLID));
    }
}
