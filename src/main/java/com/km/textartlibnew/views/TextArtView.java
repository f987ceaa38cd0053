package com.km.textartlibnew.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * A text view that draws its one line of text with its paint as it stands (colour, alpha,
 * shader, shadow, typeface, size), straight or bent along an arc by setCurvingAngle.
 */
public class TextArtView extends AppCompatTextView {

    /** Degrees of arc the text spans, -360..360: positive arches it up, negative bows it down. */
    private int curvingAngle;
    private final Path arc = new Path();
    private final RectF circle = new RectF();

    public TextArtView(Context context) {
        super(context);
    }

    public TextArtView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCurvingAngle(int angle) {
        curvingAngle = angle;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        drawText(canvas, getText(), curvingAngle, getWidth() / 2f, getHeight() / 2f);
    }

    /**
     * Draws text with this view's paint, centred on (cx, cy). A non-zero angle lays the text on a
     * circle's arc of that many degrees, as long as the text is wide.
     */
    public void drawText(Canvas canvas, CharSequence text, int angle, float cx, float cy) {
        Paint paint = getPaint();
        String line = text.toString();
        float width = paint.measureText(line);
        Paint.FontMetrics metrics = paint.getFontMetrics();
        float middle = -(metrics.ascent + metrics.descent) / 2f;
        if (angle == 0 || width == 0) {
            canvas.drawText(line, cx - width / 2f, cy + middle, paint);
            return;
        }
        float sweep = Math.abs(angle);
        float radius = (float) (width / Math.toRadians(sweep));
        arc.reset();
        if (angle > 0) {
            // The circle lies below: the text runs clockwise over its top.
            circle.set(cx - radius, cy, cx + radius, cy + 2 * radius);
            arc.addArc(circle, -90 - sweep / 2, sweep);
        } else {
            // The circle lies above: the text runs anticlockwise along its bottom.
            circle.set(cx - radius, cy - 2 * radius, cx + radius, cy);
            arc.addArc(circle, 90 + sweep / 2, -sweep);
        }
        canvas.drawTextOnPath(line, arc, 0, middle, paint);
    }
}
