package com.km.drawonphotolib.brushes;

import android.graphics.Paint;

import com.km.drawonphotolib.brushstyles.BrushStyle;

/**
 * A line with a dark drop shadow below right (param is the shadow blur).
 */
public class ShadowBrush extends Brush {
    public ShadowBrush() {
        super(BrushStyle.SHADOW);
    }

    @Override
    protected void style(Paint paint) {
        paint.setShadowLayer(radius(), radius() / 2, radius() / 2, 0xA0000000);
    }
}
