/*
 * Draws a single collage layer as a thumbnail inside the collage frame, so each row of the layer
 * lists shows where its layer sits. The frame comes from the shared TemplateManager session, or
 * from the layer's own bounds when no frame is set, and setItem redraws at once.
 */
package com.km.camera3d.crazaart.layer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.km.camera3d.crazaart.collageedit.core.TransformedItem;
import com.km.camera3d.crazaart.manager.TemplateManager;

/**
 * Shows one layer where it stands in the collage frame, the frame scaled to fit this view.
 */
public class CustomView extends View {

    private Object item;
    private final Paint framePaint = new Paint();

    public CustomView(Context context) {
        this(context, null);
    }

    public CustomView(Context context, AttributeSet attrs) {
        super(context, attrs);
        framePaint.setColor(Color.WHITE);
    }

    public void setItem(Object item) {
        this.item = item;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Null or any object that is not a TransformedItem, such as a text layer, leaves the view
        // blank.
        if (!(item instanceof TransformedItem)) {
            return;
        }
        TransformedItem layer = (TransformedItem) item;
        RectF frame = TemplateManager.getInstance().getFrameRect();
        if (frame == null) {
            frame = new RectF(layer.getMinX(), layer.getMinY(), layer.getMaxX(), layer.getMaxY());
        }
        // The fit uses the smaller ratio so the whole frame shows: for a 200×100 view and a
        // 400×400 frame the scale is 0.25, and the first translate centres it with a 50-pixel left
        // offset and none on top.
        float scale = Math.min(getWidth() / frame.width(), getHeight() / frame.height());
        canvas.save();
        canvas.translate((getWidth() - frame.width() * scale) / 2f, (getHeight() - frame.height() * scale) / 2f);
        canvas.scale(scale, scale);
        // After centring and scaling, this shift puts the frame's corner at the origin, so the
        // clip, the white backing and the layer all use frame coordinates.
        canvas.translate(-frame.left, -frame.top);
        canvas.clipRect(frame);
        canvas.drawRect(frame, framePaint);
        layer.draw(canvas);
        canvas.restore();
    }
}
