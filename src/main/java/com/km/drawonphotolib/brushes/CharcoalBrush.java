/*
 * Roughens the path and blurs the stroke's edges, both by a third of the size.
 */
package com.km.drawonphotolib.brushes;

import android.graphics.BlurMaskFilter;
import android.graphics.DiscretePathEffect;
import android.graphics.Paint;

import com.km.drawonphotolib.brushstyles.BrushStyle;

/**
 * A soft-edged, smudged rough line.
 */
public class CharcoalBrush extends Brush {
    public CharcoalBrush() {
        super(BrushStyle.CHARCOAL);
    }

    @Override
    protected void style(Paint paint) {
        paint.setPathEffect(new DiscretePathEffect(2, getSize() / 3f));
        // Size 12 gives a blur radius of 4; any size below 3 is raised to 1.
        paint.setMaskFilter(new BlurMaskFilter(Math.max(1, getSize() / 3f), BlurMaskFilter.Blur.NORMAL));
    }
}
