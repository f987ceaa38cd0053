package com.km.drawonphotolib.brushes;

import android.graphics.BlurMaskFilter;
import android.graphics.Paint;

import com.km.drawonphotolib.brushstyles.BrushStyle;

/**
 * A solid line with a soft glow of its own colour around it (param is the glow radius).
 */
public class GlowBrush extends Brush {
    public GlowBrush() {
        super(BrushStyle.GLOW);
    }

    @Override
    protected void style(Paint paint) {
        paint.setMaskFilter(new BlurMaskFilter(radius(), BlurMaskFilter.Blur.SOLID));
    }
}
