/*
 * Checks the single-layer editing view: a touch outside the image leaves it alone, a drag moves
 * it, and a two-finger pinch scales and turns it. The final position, scale, angle and hit test
 * are traced from the gesture numbers. The view is then drawn into a bitmap to confirm the turned
 * image's shape on screen.
 */
package com.km.camera3d.crazaart.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;
import android.view.MotionEvent;

import com.km.camera3d.Touches;
import com.km.camera3d.crazaart.collageedit.core.StickerImage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StickerViewEditLayerTest {

    private final StickerViewEditLayer view = new StickerViewEditLayer(RuntimeEnvironment.getApplication());

    private void touch(int action, float... xy) {
        view.onTouchEvent(Touches.event(action, xy));
    }

    @Test
    public void dragMovesAndPinchScalesAndTurnsTheSelectedImage() {
        Bitmap red = Bitmap.createBitmap(100, 50, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        StickerImage image = new StickerImage(red, null);
        // The 100x50 bitmap is loaded into a 200x100 box, giving scale 2 and centre (200, 150).
        image.load(null, new RectF(100, 100, 300, 200));
        view.setSelectedImageObject(image);

        // A touch beside the image grabs nothing.
        touch(MotionEvent.ACTION_DOWN, 900, 900);
        touch(MotionEvent.ACTION_MOVE, 950, 950);
        touch(MotionEvent.ACTION_UP, 950, 950);
        assertEquals(200, image.getCenterX(), 0.01);

        // A drag of +50, +30 moves the centre to (250, 180); half the width of 200 puts the left
        // edge at 150.
        touch(MotionEvent.ACTION_DOWN, 200, 150);
        touch(MotionEvent.ACTION_MOVE, 250, 180);
        touch(MotionEvent.ACTION_UP, 250, 180);
        assertEquals(250, image.getCenterX(), 0.01);
        assertEquals(180, image.getCenterY(), 0.01);
        assertEquals(150, image.getMinX(), 0.01);

        // Two fingers 100 px apart end 200 px apart and turned a quarter: twice the size, turned.
        touch(MotionEvent.ACTION_DOWN, 200, 180);
        touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 200, 180, 300, 180);
        touch(MotionEvent.ACTION_MOVE, 200, 180, 200, 380);
        // The centre follows the fingers' midpoint, from (250, 180) to (200, 280), and the scale
        // doubles from 2 to 4.
        assertEquals(200, image.getCenterX(), 0.01);
        assertEquals(280, image.getCenterY(), 0.01);
        assertEquals(4, image.getScaleX(), 0.01);
        assertEquals(4, image.getScaleY(), 0.01);
        assertEquals(Math.PI / 2, image.getAngle(), 0.01);
        // The turned image now stands upright: 200 px wide, 400 px high.
        assertTrue(image.containsPoint(200, 460));
        assertFalse(image.containsPoint(350, 280));

        // The view is laid out so it has a size before it is drawn; (330, 280) falls outside the
        // image and stays transparent.
        view.layout(0, 0, 600, 600);
        Bitmap screen = Bitmap.createBitmap(600, 600, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(screen));
        assertEquals(Color.RED, screen.getPixel(200, 460));
        assertEquals(0, screen.getPixel(330, 280));
    }
}
