/*
 * Draws one fixed string with its own anti-aliased paint, centred on (x, y) and scaled and turned
 * about that centre. The text's bounds are measured once, at construction, and serve both the hit
 * test and the centring in draw. transform copies a gesture's position, and only those of scale
 * and angle that its flags allow.
 */
package com.km.textartlibnew.widget;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

/**
 * A line of text placed on a canvas by its centre, with a scale and an angle (radians).
 */
public class TextItem {
    private final String text;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Rect textBounds = new Rect();
    private float x;
    private float y;
    private float scaleX = 1.0f;
    private float scaleY = 1.0f;
    private float angle;

    public TextItem(String text, int color, float textSize, float x, float y) {
        this.text = text;
        this.x = x;
        this.y = y;
        paint.setColor(color);
        paint.setTextSize(textSize);
        // Measured once: the text and its size never change afterwards, so these unscaled bounds
        // stay valid, and contains and draw apply the scale themselves.
        paint.getTextBounds(text, 0, text.length(), textBounds);
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    public float getScaleX() {
        return scaleX;
    }

    public float getScaleY() {
        return scaleY;
    }

    public float getAngle() {
        return angle;
    }

    public boolean contains(float px, float py) {
        // The hit box is the scaled bounds: bounds 100x20 with scaleX 2 give a 200x20 box, turned
        // by the current angle.
        return TouchController.contains(x, y, angle, textBounds.width() * scaleX, textBounds.height() * scaleY, px, py);
    }

    public boolean transform(TouchController.Transform transform) {
        x = transform.getX();
        y = transform.getY();
        // Separate x/y scale wins over uniform scale; with neither flag set, both scales stay as
        // they were.
        if (transform.isUpdateScaleXY()) {
            scaleX = transform.getScaleX();
            scaleY = transform.getScaleY();
        } else if (transform.isUpdateScale()) {
            scaleX = scaleY = transform.getScale();
        }
        if (transform.isUpdateAngle()) {
            angle = transform.getAngle();
        }
        return true;
    }

    public void draw(Canvas canvas) {
        canvas.save();
        canvas.translate(x, y);
        // The angle is kept in radians, but Canvas.rotate takes degrees.
        canvas.rotate((float) Math.toDegrees(angle));
        canvas.scale(scaleX, scaleY);
        // Offsetting by the centre of the glyph bounds puts the inked text's middle, not its
        // baseline, on the translated origin.
        canvas.drawText(text, -textBounds.exactCenterX(), -textBounds.exactCenterY(), paint);
        canvas.restore();
    }
}
