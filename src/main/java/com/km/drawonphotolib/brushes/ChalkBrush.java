/*
 * Roughens the stroke's path, breaks it into short dashes and draws it slightly translucent.
 */
package com.km.drawonphotolib.brushes;

import android.graphics.ComposePathEffect;
import android.graphics.DashPathEffect;
import android.graphics.DiscretePathEffect;
import android.graphics.Paint;

import com.km.drawonphotolib.brushstyles.BrushStyle;

/**
 * A broken, powdery line: short dashes along a rough path.
 */
public class ChalkBrush extends Brush {
    public ChalkBrush() {
        super(BrushStyle.CHALK);
    }

    @Override
    protected void style(Paint paint) {
        paint.setStrokeCap(Paint.Cap.BUTT);
        // The roughening runs first and the dashing second, 3 pixels drawn and 1 skipped; the
        // jitter is a fifth of the size, 2 pixels at size 10.
        paint.setPathEffect(new ComposePathEffect(new DashPathEffect(new float[]{3, 1}, 0), new DiscretePathEffect(3, getSize() / 5f)));
        paint.setAlpha(230);
    }
}
