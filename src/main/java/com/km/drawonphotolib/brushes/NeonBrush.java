package com.km.drawonphotolib.brushes;

import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.km.drawonphotolib.brushstyles.BrushStyle;

/**
 * A neon tube: a blurred halo of the colour (param is its radius) around a thin white core.
 */
public class NeonBrush extends Brush {
    public NeonBrush() {
        super(BrushStyle.NEON);
    }

    @Override
    protected void drawStroke(Canvas canvas) {
        paint.setStrokeWidth(getSize() * 1.5f);
        paint.setMaskFilter(new BlurMaskFilter(radius(), BlurMaskFilter.Blur.NORMAL));
        canvas.drawPath(path, paint);
        paint.setMaskFilter(null);
        paint.setStrokeWidth(Math.max(1, getSize() / 3f));
        paint.setColor(Color.WHITE);
        canvas.drawPath(path, paint);
    }
}
