package com.km.camera3d.crazaart.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.km.camera3d.crazaart.collageedit.core.TransformedItem;
import com.km.camera3d.crazaart.manager.TemplateManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Draws a list of collage layers, first item at the bottom, as they stand inside the template's
 * frame: the frame's top-left corner at the view's.
 */
public class SelectedLayerView extends View {
    private List layers = new ArrayList();

    public SelectedLayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setLayerList(List layers) {
        this.layers = layers;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.save();
        RectF frame = TemplateManager.getInstance().getFrameRect();
        if (frame != null) {
            placeFrame(canvas, frame);
        }
        for (Object item : layers) {
            if (item instanceof TransformedItem) {
                ((TransformedItem) item).draw(canvas);
            }
        }
        canvas.restore();
    }

    /** Moves the canvas so that the frame starts at the view's origin. */
    protected void placeFrame(Canvas canvas, RectF frame) {
        canvas.clipRect(0, 0, frame.width(), frame.height());
        canvas.translate(-frame.left, -frame.top);
    }
}
