/*
 * Checks the static ImageFilters operations and two filter renderers against one synthetic 20×20
 * bitmap built by picture(). Each test filters that bitmap, reads chosen pixels of the result and
 * compares them with an exact colour, or with inequalities saying which way a filter must move
 * levels, hue, saturation or an edge. The last test runs every FilterCatalog entry through both
 * FilterImageLoader and FilteredImageCache. The two outputs must match pixel for pixel, and a hash
 * of the pixels must differ from every other entry's. Robolectric lets Bitmap and Color work
 * off-device.
 */
package com.km.camera3d.filters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.km.camera3d.effect.FilterCatalog;
import com.km.camera3d.effect.FilterCatalog.FilterEffect;
import com.km.camera3d.threedmirrors.mirror.FilteredImageCache;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ImageFiltersTest {

    /** 20×20: a bluish left half whose red rises downwards, an orange right half; levels 60..218. */
    public static Bitmap picture() {
        Bitmap b = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < 20; y++) {
            for (int x = 0; x < 20; x++) {
                // In the left half red is 60 + 4y, rising from 60 in the top row to 136 in the
                // bottom row. In the right half green is 120 + 2y, from 120 to 158. The two halves
                // meet between x = 9 and x = 10.
                b.setPixel(x, y, x < 10 ? Color.rgb(60 + 4 * y, 100, 140) : Color.rgb(180, 120 + 2 * y, 70));
            }
        }
        return b;
    }

    /**
     * Built once and shared by every test, which read it again after filters have run on it.
     */
    private static final Bitmap SRC = picture();
    /**
     * x = 2 lies in the left half, so red is 60 + 4·5 at row 5.
     */
    private static final int P = SRC.getPixel(2, 5); // (80, 100, 140)

    /**
     * Returns the HSV saturation, from 0 to 1, of a packed colour so colourfulness can be compared
     * before and after a filter.
     */
    private static float sat(int c) {
        float[] hsv = new float[3];
        Color.colorToHSV(c, hsv);
        return hsv[1];
    }

    @Test
    public void tonalOperationsMoveLevelsAsNamed() {
        // brighten(30) adds 30 to each channel: 80, 100, 140 becomes 110, 130, 170.
        assertEquals(Color.rgb(110, 130, 170), ImageFilters.brighten(SRC, 30).getPixel(2, 5));
        // expose(10) is expected to double each channel here: 80 and 100 become 160 and 200, while
        // 140 gives 280, which is clamped to 255.
        assertEquals(Color.rgb(160, 200, 255), ImageFilters.expose(SRC, 10).getPixel(2, 5));
        // invert gives 255 minus each channel: 255 − 80 = 175, 255 − 100 = 155 and 255 − 140 =
        // 115.
        assertEquals(Color.rgb(175, 155, 115), ImageFilters.invert(SRC).getPixel(2, 5));
        // The bounds accept any curve that lifts green 100 into the range 126 to 149.
        int g = Color.green(ImageFilters.gamma(SRC, 15).getPixel(2, 5));
        assertTrue("gamma 1.5 lightens mid tones: " + g, g > 125 && g < 150);
        // Red 80 lies below mid grey and blue 140 above it, so stronger contrast must push red
        // lower and blue higher.
        int c = ImageFilters.contrast(SRC, 70).getPixel(2, 5);
        assertTrue("contrast spreads levels from mid grey", Color.red(c) < 80 && Color.blue(c) > 140);
        // With 8 levels the allowed values are multiples of 255/7 ≈ 36.4. Each channel must lie
        // within 1 of the nearest one. For example, 109 gives 109·7/255 ≈ 2.99, which rounds to 3,
        // so the nearest level is 109.3.
        for (int p : pixels(ImageFilters.posterize(SRC, 8))) {
            for (int v : new int[]{Color.red(p), Color.green(p), Color.blue(p)}) {
                assertEquals("one of 8 levels", Math.round(v * 7 / 255f) * 255 / 7f, v, 1);
            }
        }
        // alpha(10) must bring opacity to 229, which is 255 × 0.9 truncated. The colour channels
        // must stay as in P.
        int a = ImageFilters.alpha(SRC, 10).getPixel(2, 5);
        assertEquals(229, Color.alpha(a));
        assertEquals(P & 0xffffff, a & 0xffffff);
        // Auto levels is checked over every channel of every pixel.
        int[] adjusted = pixels(ImageFilters.adjust(SRC));
        // The bounds start inverted so the first pixel sets both.
        int min = 255, max = 0;
        for (int p : adjusted) {
            min = Math.min(min, Math.min(Color.red(p), Math.min(Color.green(p), Color.blue(p))));
            max = Math.max(max, Math.max(Color.red(p), Math.max(Color.green(p), Color.blue(p))));
        }
        assertEquals("auto levels stretches 60..218 to the full range", 0, min);
        assertEquals(255, max);
    }

    @Test
    public void colourOperationsShiftHueAndSaturationAsNamed() {
        // A neutral grey and a strongly saturated blue, so warming and desaturation can be tested
        // separately.
        Bitmap grey = Bitmap.createBitmap(new int[]{Color.rgb(128, 128, 128), Color.rgb(20, 60, 220)}, 2, 1, Bitmap.Config.ARGB_8888);
        int s = ImageFilters.sepia(grey).getPixel(0, 0);
        assertTrue("sepia warms grey", Color.red(s) > Color.green(s) && Color.green(s) > Color.blue(s));
        // The sepia blue must keep less than half of its original saturation.
        assertTrue("sepia desaturates blue", sat(ImageFilters.sepia(grey).getPixel(1, 0)) < sat(grey.getPixel(1, 0)) / 2);
        int gr = ImageFilters.gray(SRC).getPixel(2, 5);
        assertTrue(Color.red(gr) == Color.green(gr) && Color.green(gr) == Color.blue(gr));
        // The blue 20, 60, 220 starts at saturation (220 − 20)/220 ≈ 0.91. saturate(−70) must
        // lower that by 0.7 in absolute terms, within 0.05.
        assertEquals(sat(grey.getPixel(1, 0)) - .7f, sat(ImageFilters.saturate(grey, -70).getPixel(1, 0)), .05f);
        assertTrue(sat(ImageFilters.pop1(SRC).getPixel(2, 5)) > sat(P));
        // tint(0, 0, −30) subtracts 30 from blue only: 140 becomes 110.
        assertEquals(Color.rgb(80, 100, 110), ImageFilters.tint(SRC, 0, 0, -30).getPixel(2, 5));
        // boostRed raises red 80 to 104, a factor of 1.3, and leaves green and blue unchanged.
        assertEquals(Color.rgb(104, 100, 140), ImageFilters.boostRed(SRC).getPixel(2, 5));
        int r = ImageFilters.redScale(SRC).getPixel(2, 5);
        assertTrue("red scale", Color.red(r) > 2 * Color.green(r) && Color.green(r) > 2 * Color.blue(r));
        // x = 15 is in the orange right half, where red 180 dominates before the filter.
        int bg = ImageFilters.bluegreen(SRC).getPixel(15, 5);
        assertTrue("blue-green cuts orange's red", Color.red(bg) < Color.green(bg) && Color.red(bg) < Color.blue(bg));
        // hue turned back by 120 degrees wraps from red round to blue
        Bitmap red = Bitmap.createBitmap(new int[]{Color.RED}, 1, 1, Bitmap.Config.ARGB_8888);
        assertEquals(Color.BLUE, ImageFilters.dxEffect5(red).getPixel(0, 0));
    }

    @Test
    public void blurSmoothsAndSharpenSteepensTheEdge() {
        // Red jumps across the boundary between the halves: at row 5 it goes from 80 to 180, a
        // step of 100.
        int before = Color.red(SRC.getPixel(10, 5)) - Color.red(SRC.getPixel(9, 5));
        Bitmap blurred = ImageFilters.blur(SRC, 5);
        Bitmap sharp = ImageFilters.sharpen(SRC);
        // A blur of 5 must cut that step to under a fifth, so below 20.
        assertTrue(Color.red(blurred.getPixel(10, 5)) - Color.red(blurred.getPixel(9, 5)) < before / 5);
        assertTrue(Color.red(sharp.getPixel(10, 5)) - Color.red(sharp.getPixel(9, 5)) > before);
        // Away from the edge, sharpening must return the pixel exactly as it was.
        assertEquals("flat area kept", SRC.getPixel(15, 5), sharp.getPixel(15, 5));
        // Lomo runs on a grey copy so that one channel stands for brightness. The corner (19, 0)
        // must be over 30 darker than (10, 1) near the top centre.
        Bitmap lomo = ImageFilters.lomo(ImageFilters.gray(SRC));
        assertTrue("lomo darkens the corners", Color.green(lomo.getPixel(19, 0)) < Color.green(lomo.getPixel(10, 1)) - 30);
    }

    @Test
    public void bothLoadersRenderEveryCatalogueEntryDistinctly() {
        // Both renderers take an Activity as their context.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FilterImageLoader loader = new FilterImageLoader(activity, 0, 0, 0);
        FilteredImageCache cache = new FilteredImageCache(activity, 0, 0, 0);
        loader.setSourceBitmap(SRC);
        cache.setSourceBitmap(SRC);
        // Original must hand back the source object itself, not a copy.
        assertSame(SRC, loader.renderFilter(FilterEffect.Original, ""));
        assertSame(SRC, cache.applyFilter(FilterEffect.Original));
        Map<Integer, FilterEffect> seen = new HashMap<>();
        // The map is seeded with the source's hash, so a filter that leaves the picture unchanged
        // is caught as a twin of Original.
        seen.put(Arrays.hashCode(pixels(SRC)), FilterEffect.Original);
        for (FilterEffect e : FilterCatalog.filters) {
            if (e == FilterEffect.Original) continue;
            Bitmap a = loader.renderFilter(e, ""), b = cache.applyFilter(e);
            assertNotNull(e.name(), a);
            assertNotNull(e.name(), b);
            assertTrue(e.name(), a.sameAs(b));
            // put returns the earlier effect with the same hash. A non-null result therefore means
            // two effects gave identical pixels, or their hashes collided.
            FilterEffect twin = seen.put(Arrays.hashCode(pixels(a)), e);
            assertEquals(e + " looks like " + twin, null, twin);
        }
        // Original plus each other entry, all distinct, so the catalogue must yield 68 different
        // images. A repeated entry would find itself as its twin and fail above.
        assertEquals(68, seen.size());
    }

    /**
     * Copies the whole bitmap into one array, row after row, with the stride equal to the width.
     */
    static int[] pixels(Bitmap b) {
        int[] p = new int[b.getWidth() * b.getHeight()];
        b.getPixels(p, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
        return p;
    }
}
