package com.km.camera3d.crazaart.addText;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Color swatch that never draws its image drawable. onDraw paints a filled circle of the set
 * color, plus a black ring when the swatch is selected.
 */
public class RoundedImageView extends ImageView {

    private boolean selected;
    private int color;


    public RoundedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RoundedImageView(Context context) {
        super(context);
    }

    public RoundedImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * When createCircleBitmap is called, it will render the passed in color on a circle in
     * bitmap surface.
     *
     * @param diameter
     *          The diameter of the circle
     * @param c
     *          The color we want to render on the circle
     * @return A bitmap containing a circle filled in with the specified color
     */
    private Bitmap createCircleBitmap(int diameter, int c) {

        // The bitmap is square and sized from the diameter, which onDraw takes from the width
        // only.
        Bitmap output = Bitmap.createBitmap(diameter, diameter,
                Bitmap.Config.ARGB_8888);
        final Canvas canvas = new Canvas(output);

        final Paint paint = new Paint();
        final Rect rect = new Rect(0, 0, diameter, diameter);

        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        paint.setDither(true);

        // make the whole canvas transparent
        canvas.drawARGB(0, 0, 0, 0);

        paint.setColor(c);

        // circle
        canvas.drawCircle(diameter / 2, diameter / 2,
                diameter / 2, paint);

        // SRC_IN keeps paint only where the circle already has pixels. The rect redraw therefore
        // fills the circle and leaves the corners transparent.
        paint.setXfermode(new
                PorterDuffXfermode(
                PorterDuff.Mode.SRC_IN)
        );
        canvas.drawRect(rect, paint);


        // It indicates that the current Imageview is selected in the available color list
        if (selected) {

            // draw a black ring to mark the selection
            final Paint selectionPaint = new Paint();
            selectionPaint.setStyle(Paint.Style.STROKE);
            selectionPaint.setColor(Color.BLACK);
            selectionPaint.setStrokeWidth(5);
            selectionPaint.setDither(true);
            selectionPaint.setAntiAlias(true);

            // A ring at 95% of the radius keeps the 5px stroke inside the bitmap. For diameter 100
            // the ring radius is 47.5, so its outer edge lands at 50.
            canvas.drawCircle(diameter / 2, diameter / 2, 0.95f * (diameter / 2), selectionPaint);

        }

        return output;
    }


    @Override
    public boolean isSelected() {
        return selected;
    }


    @Override
    protected void onDraw(Canvas canvas) {
        // Skipped at zero size because Bitmap.createBitmap rejects a zero width or height. A new
        // bitmap is allocated on every draw.
        if (getWidth() != 0 && getHeight() != 0) {
            final Bitmap roundedBitmap = createCircleBitmap(getWidth(), color);
            canvas.drawBitmap(roundedBitmap, 0.0f, 0.0f, null);
        }
    }

    /**
     * setColor does not redraw; callers must invalidate.
     */
    public void setColor(int color) {
        this.color = color;
    }


    @Override
    public void setSelected(boolean selected) {
        // Does not redraw; ColorPalette calls invalidate after it.
        this.selected = selected;
    }


}
