/*
 * Exercises the collage editing view together with the shared TemplateManager. Before each test
 * the manager is reset and the view gets a 200x100 frame whose top-left is at (50, 50). The add
 * helper puts solid-colour layers into the view. Each test then either drives touch events or
 * renders the final bitmap, and checks layer centres, the selected layer, the modified flag and
 * pixels.
 */
package com.km.camera3d.crazaart.collageedit.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.RectF;
import android.view.MotionEvent;

import com.km.camera3d.crazaart.collageedit.core.StickerImage;
import com.km.camera3d.crazaart.manager.TemplateManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StickerViewEditCollageTest {

    /**
     * JUnit makes a new test instance for each test, so each test gets a fresh view; the manager
     * instance, by contrast, comes from getInstance and is shared.
     */
    private final StickerViewEditCollage view = new StickerViewEditCollage(RuntimeEnvironment.getApplication());
    private final TemplateManager tm = TemplateManager.getInstance();

    @Before
    public void setUp() {
        // The manager is obtained through getInstance rather than built per test, so it is reset
        // first to keep layers, selection and the modified flag from carrying over between tests.
        tm.reset();
        view.setFrameRect(new RectF(50, 50, 250, 150));
    }

    /**
     * Adds a 10x10 bitmap filled with one colour, then places it into rect; the drag test expects
     * the placed centre to be the rect's centre, e.g. (50..250, 50..150) gives x 150.
     */
    private StickerImage add(int color, RectF rect) {
        Bitmap bitmap = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        StickerImage image = new StickerImage(bitmap, null);
        view.addImage(image);
        view.placeImage(RuntimeEnvironment.getApplication(), rect);
        return image;
    }

    private void touch(int action, float x, float y) {
        view.onTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    @Test
    public void aDragMovesTheTopLayerUnderTheFingerAndMarksTheCollageModified() {
        StickerImage bottom = add(Color.BLUE, new RectF(50, 50, 250, 150));
        StickerImage top = add(Color.RED, new RectF(100, 60, 140, 100));
        // The point (120, 80) lies inside both layers; the test expects the one added last to be
        // grabbed, and the move of +50, +20 shifts its centre from (120, 80) to (170, 100).
        touch(MotionEvent.ACTION_DOWN, 120, 80);
        touch(MotionEvent.ACTION_MOVE, 170, 100);
        touch(MotionEvent.ACTION_UP, 170, 100);
        assertEquals(170, top.getCenterX(), 0.01);
        assertEquals(100, top.getCenterY(), 0.01);
        assertEquals(150, bottom.getCenterX(), 0.01);
        assertSame(top, tm.getSelectedObject());
        assertTrue(tm.isModified());
    }

    @Test
    public void theFinalBitmapIsTheFrameWithTheLayersInIt() {
        add(Color.RED, new RectF(0, 0, 150, 150));
        // The output has the frame's size, so pixel (10, 10) is collage point (60, 60), inside the
        // red layer, and (190, 90) is (240, 140), outside every layer, where white is expected.
        Bitmap result = view.getFinalBitmap();
        assertEquals(200, result.getWidth());
        assertEquals(100, result.getHeight());
        assertEquals(Color.RED, result.getPixel(10, 10));
        assertEquals(Color.WHITE, result.getPixel(190, 90));
    }
}
