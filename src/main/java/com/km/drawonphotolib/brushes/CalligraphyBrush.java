/*
 * Draws each stroke by stamping a slanted four-sided nib along the path, so a stroke's width
 * depends on its direction.
 */
package com.km.drawonphotolib.brushes;

import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathDashPathEffect;

import com.km.drawonphotolib.brushstyles.BrushStyle;

/**
 * A flat nib held at 45 degrees: strokes are broad one way and thin the other.
 */
public class CalligraphyBrush extends Brush {
    public CalligraphyBrush() {
        super(BrushStyle.CALLIGRAPHY);
    }

    @Override
    protected void style(Paint paint) {
        float half = getSize() / 2f;
        Path nib = new Path();
        // For size 10 the nib runs along the diagonal from (-5,5) to (5,-5) and is shifted by
        // (2,2) to give it thickness.
        nib.moveTo(-half, half);
        nib.lineTo(half, -half);
        nib.lineTo(half + 2, -half + 2);
        nib.lineTo(-half + 2, half + 2);
        nib.close();
        paint.setStyle(Paint.Style.FILL);
        // An advance of 1 stamps the nib every pixel so the stamps merge, and TRANSLATE keeps its
        // slant fixed instead of turning it with the path.
        paint.setPathEffect(new PathDashPathEffect(nib, 1, 0, PathDashPathEffect.Style.TRANSLATE));
    }
}
