/*
 * For each of 18 Brush style values, draws one horizontal stroke on a bare 120x120 MirrorView. It
 * then checks that the final bitmap has colour along the stroke and none far above it.
 */
package com.km.drawonphotolib.brushes;

import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.MotionEvent;


import com.km.camera3d.threedmirrors.mirror.MirrorView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BrushTest {

    // Every style MirrorView builds leaves colour along a stroke and none far from it.
    @Test
    public void everyStyleMarksAlongItsStroke() {
        for (int style = 0; style < 18; style++) {
            MirrorView view = new MirrorView(RuntimeEnvironment.getApplication());
            // The view is laid out by hand, without an activity, so it has a size to draw into.
            view.layout(0, 0, 120, 120);
            view.setFreHandDrawMode(true);
            // An empty anonymous subclass is enough to build a Brush for the given style.
            Brush brush = new Brush(style) {
            };
            brush.setColor(Color.BLUE);
            brush.setSize(12);
            view.setDrawingObject(brush);
            view.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 60, 0));
            // Moves every 10 pixels from x = 20 to x = 110, all on row 60.
            for (int x = 20; x <= 110; x += 10) {
                view.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, x, 60, 0));
            }
            view.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 110, 60, 0));
            Bitmap out = view.getFinalBitmap();
            int marked = 0;
            for (int x = 20; x < 100; x++) {
                // A 12-pixel brush centred on row 60 spans rows 54 to 66; the band from x = 20 to
                // x = 99 holds 80 * 13 = 1040 pixels, and more than 80 of them must be
                // non-transparent.
                for (int y = 54; y <= 66; y++) {
                    marked += Color.alpha(out.getPixel(x, y)) > 0 ? 1 : 0;
                }
            }
            assertTrue("style " + style + " marks " + marked, marked > 80);
            // Pixel (60, 5) lies 55 rows from the stroke and must stay transparent.
            assertTrue("style " + style + " stays on its stroke", Color.alpha(out.getPixel(60, 5)) == 0);
        }
    }
}
