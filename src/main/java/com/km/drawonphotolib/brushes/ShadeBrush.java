package com.km.drawonphotolib.brushes;

import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;

import com.km.drawonphotolib.brushstyles.BrushStyle;

/**
 * A stroke whose colour fades from full at the top left of the view to faint at the bottom right.
 */
public class ShadeBrush extends Brush {
    private final int width;
    private final int height;

    public ShadeBrush(int width, int height) {
        super(BrushStyle.SHADE);
        this.width = width;
        this.height = height;
    }

    @Override
    protected void style(Paint paint) {
        paint.setShader(new LinearGradient(0, 0, width, height, getColor(), getColor() & 0x30FFFFFF, Shader.TileMode.CLAMP));
    }
}
