/*
 * Tests how StickerImage fits a bitmap into given bounds, and its copy constructor. The copy takes
 * a new bitmap within the old bounds and keeps the swap flag. Changes to the copy leave the
 * original as it was.
 */
package com.km.camera3d.crazaart.collageedit.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.RectF;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StickerImageTest {

    private static Bitmap bitmap(int w, int h) {
        return Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
    }

    @Test
    public void swappedPhotoFitsTheOldBoundsAndKeepsTheLayer() {
        StickerImage slot = new StickerImage(bitmap(100, 100), null);
        slot.setSwapPhoto(true);
        // Without keep-aspect, a 100 by 100 bitmap loaded into 200 by 100 bounds is stretched:
        // scale 2 across and 1 down.
        slot.load(null, new RectF(0, 0, 200, 100));
        assertEquals(2f, slot.getScaleX(), 0.001);
        assertEquals(1f, slot.getScaleY(), 0.001);

        // As the layer list swaps a photo: a copy takes the new bitmap within the old bounds.
        StickerImage copy = new StickerImage(slot);
        copy.setBitmap(bitmap(50, 100));
        RectF old = new RectF(copy.getMinX(), copy.getMinY(), copy.getMaxX(), copy.getMaxY());
        assertEquals(new RectF(0, 0, 200, 100), old);
        copy.setKeepAspectRatio(true);
        // With keep-aspect, the 50 by 100 bitmap fits the 200 by 100 box at scale 1, so it stays
        // 50 by 100 and is centred at x 100.
        copy.reload(null, old, true);
        assertEquals(50, copy.getMaxX() - copy.getMinX(), 0.001);
        assertEquals(100, copy.getMaxY() - copy.getMinY(), 0.001);
        assertEquals(100, copy.getCenterX(), 0.001);
        assertTrue(copy.isSwapPhoto());
        // The original keeps its own place and data.
        copy.setBackground(true);
        assertEquals(2f, slot.getScaleX(), 0.001);
        assertFalse(slot.isBackground());
    }
}
