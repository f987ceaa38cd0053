/*
 * Fills the stroke with a repeating bitmap tile that the constructor loads once; style builds a
 * new shader on every draw, scaling the tile when param is set and tinting it with the brush
 * colour.
 */
package com.km.drawonphotolib.brushes;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Shader;

import com.km.camera3d.R;
import com.km.drawonphotolib.brushstyles.BrushStyle;

/**
 * A stroke filled with a repeated pattern tile in the brush colour; param, when set, is the tile size in pixels.
 */
public class PatternBrush extends Brush {
    private final Bitmap pattern;

    public PatternBrush(Context context) {
        super(BrushStyle.PATTERN);
        pattern = BitmapFactory.decodeResource(context.getResources(), R.drawable.brush_pattern);
    }

    @Override
    protected void style(Paint paint) {
        BitmapShader shader = new BitmapShader(pattern, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
        if (getParam() > 0) {
            Matrix matrix = new Matrix();
            // The scale fits one tile into param pixels each way, e.g. a 64-pixel-wide tile with
            // param 32 is scaled by 0.5.
            matrix.setScale(getParam() / (float) pattern.getWidth(), getParam() / (float) pattern.getHeight());
            shader.setLocalMatrix(matrix);
        }
        paint.setShader(shader);
        // SRC_IN keeps only the tile's alpha and fills it with the brush colour, so the pattern
        // shows as a shape.
        paint.setColorFilter(new PorterDuffColorFilter(getColor(), PorterDuff.Mode.SRC_IN));
    }
}
