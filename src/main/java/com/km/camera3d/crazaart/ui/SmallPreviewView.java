package com.km.camera3d.crazaart.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.util.AttributeSet;

/**
 * A miniature of the layers: the template's frame scaled down to fit inside the view.
 */
public class SmallPreviewView extends SelectedLayerView {

    public SmallPreviewView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void placeFrame(Canvas canvas, RectF frame) {
        float scale = Math.min(getWidth() / frame.width(), getHeight() / frame.height());
        canvas.scale(scale, scale);
        super.placeFrame(canvas, frame);
    }
}
