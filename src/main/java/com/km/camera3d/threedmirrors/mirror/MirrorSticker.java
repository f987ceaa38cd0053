/*
 * Draws a bitmap centred on the overlay position, turned by its angle and scaled, through a paint
 * whose colour filter apply sets. transform takes a new position, scale and angle from a gesture's
 * Transform.
 */
package com.km.camera3d.threedmirrors.mirror;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;

import com.km.textartlibnew.widget.TouchController;

/**
 * A bitmap sticker that fingers move, scale and turn, and that can be recoloured.
 */
public class MirrorSticker extends MirrorOverlay {
    private final Bitmap bitmap;
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private boolean selected;

    public MirrorSticker(Bitmap bitmap, float x, float y) {
        super(bitmap.getWidth(), bitmap.getHeight(), x, y);
        this.bitmap = bitmap;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    // The sticker's opaque pixels take the first colour.
    public void apply(Resources resources, int[] colors) {
        // Only colors[0] is read; an empty array throws.
        paint.setColorFilter(new PorterDuffColorFilter(colors[0], PorterDuff.Mode.SRC_IN));
    }

    /**
     * Scale follows a priority: separate x and y when isUpdateScaleXY, else one uniform scale when
     * isUpdateScale, else unchanged. The angle changes only when isUpdateAngle. Always returns
     * true.
     */
    public boolean transform(TouchController.Transform transform) {
        x = transform.getX();
        y = transform.getY();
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

    /**
     * Translate, then turn, then scale, so the bitmap drawn at minus half its size spins and grows
     * about its centre; for example, a 100×60 bitmap is drawn from -50,-30.
     */
    public void draw(Canvas canvas) {
        canvas.save();
        canvas.translate(x, y);
        canvas.rotate((float) Math.toDegrees(angle));
        canvas.scale(scaleX, scaleY);
        canvas.drawBitmap(bitmap, -width / 2, -height / 2, paint);
        canvas.restore();
    }
}
