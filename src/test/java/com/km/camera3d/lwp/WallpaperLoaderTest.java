/*
 * Checks that WallpaperLoader.reload fills its static bitmaps list from WallpaperResources. A true
 * flag loads the plain set at each picture's own size. A false flag loads the cropped set, sized
 * by WallpaperResources.rotation. assertSet compares the count, every bitmap's size and the centre
 * pixel of the first bitmap.
 */
package com.km.camera3d.lwp;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.graphics.Bitmap;

import com.km.camera3d.lwp.wallpapers.WallpaperResources;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class WallpaperLoaderTest {

    private static void assertSet(int count, int width, int height, int firstColour) {
        assertEquals(count, WallpaperLoader.bitmaps.size());
        for (Bitmap bitmap : WallpaperLoader.bitmaps) {
            assertEquals(width, bitmap.getWidth());
            assertEquals(height, bitmap.getHeight());
        }
        Bitmap first = WallpaperLoader.bitmaps.get(0);
        // The centre colour tells which picture came first.
        assertEquals(firstColour, first.getPixel(width / 2, height / 2));
    }

    @Test
    public void reloadGivesThePlainSetOrTheCroppedSetForTheRotation() {
        Context context = RuntimeEnvironment.getApplication();
        // The URI lists are static and shared across tests, so they are emptied and refilled with
        // the preset and default sets before loading.
        WallpaperResources.plainUris.clear();
        WallpaperResources.croppedUris.clear();
        Collections.addAll(WallpaperResources.plainUris, WallpaperResources.presetUris);
        Collections.addAll(WallpaperResources.croppedUris, WallpaperResources.defaultUris);

        // Landscape: the four preset pictures at their own size, car first.
        WallpaperLoader.reload(context, true);
        assertSet(4, 160, 96, 0xFFFB8C00);

        // Portrait: the five default pictures cropped to 480x800, cat first; turned: 800x480.
        WallpaperResources.rotation = 0;
        WallpaperLoader.reload(context, false);
        assertSet(5, 480, 800, 0xFFE53935);
        // Rotation 270 swaps the crop to 800 wide by 480 high.
        WallpaperResources.rotation = 270;
        WallpaperLoader.reload(context, false);
        assertSet(5, 800, 480, 0xFFE53935);
        // Restored so later tests start at rotation 0.
        WallpaperResources.rotation = 0;
    }
}
