package com.km.drawonphotolib.brushes;

import android.graphics.EmbossMaskFilter;
import android.graphics.Paint;

import com.km.drawonphotolib.brushstyles.BrushStyle;

/**
 * A raised-looking line lit from the top left (param is the bevel blur).
 */
public class EmbossBrush extends Brush {
    public EmbossBrush() {
        super(BrushStyle.EMBOSS);
    }

    @Override
    protected void style(Paint paint) {
        paint.setMaskFilter(new EmbossMaskFilter(new float[]{1, 1, 1}, 0.4f, 6, radius() / 2));
    }
}
