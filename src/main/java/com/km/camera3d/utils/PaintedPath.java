/*
 * Pairs a Path with the Paint it should be drawn with, so stored strokes can be replayed onto a
 * canvas; the stroke width is kept only for callers and isn't applied to the paint here.
 */
package com.km.camera3d.utils;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

public class PaintedPath {
    
    private Path path;
    private int strokeWidth;
    private Paint paint;

    public PaintedPath(final Path path, final int strokeWidth, final int maskedImageColor, final Paint paint) {
        this.path = path;
        this.strokeWidth = strokeWidth;
        this.paint = paint;
    }

    public void draw(final Canvas canvas) {
        canvas.drawPath(this.path, this.paint);
    }

    public int getStrokeWidth() {
        return strokeWidth;
    }
    
    public Path getPath() {
        return this.path;
    }

}
