/*
 * A TextView that draws its text rotated by rotationAngle degrees about the view's centre.
 */
package com.km.camera3d;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.TextView;

public class AnimTextView extends TextView {

    private float rotationAngle;

    public AnimTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AnimTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public AnimTextView(Context context) {
        super(context);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // save and restore keep the rotation to this text, so later drawing on the same canvas is
        // not rotated.
        canvas.save();
        canvas.rotate(rotationAngle, (getWidth() / 2), (getHeight() / 2));
        super.onDraw(canvas);
        canvas.restore();
    }
}
