/*
 * Draws the same thin, faint path three times along a diagonal, so the passes stay slightly apart.
 */
package com.km.drawonphotolib.brushes;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.km.drawonphotolib.brushstyles.BrushStyle;

/**
 * Three thin, faint, slightly offset passes, like a quick pencil sketch.
 */
public class SketchBrush extends Brush {
    public SketchBrush() {
        super(BrushStyle.SKETCH);
    }

    @Override
    protected void style(Paint paint) {
        paint.setStrokeWidth(Math.max(1, getSize() / 4f));
        paint.setAlpha(150);
    }

    @Override
    protected void drawStroke(Canvas canvas) {
        float offset = Math.max(1, getSize() / 5f);
        for (int i = -1; i <= 1; i++) {
            canvas.save();
            // For size 10 the offset is 2, giving shifts of (-2,2), (0,0) and (2,-2); save and
            // restore undo each shift before the next pass.
            canvas.translate(i * offset, -i * offset);
            canvas.drawPath(path, paint);
            canvas.restore();
        }
    }
}
