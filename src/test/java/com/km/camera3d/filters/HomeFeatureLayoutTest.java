/*
 * Checks the strip of filter effects. It builds nine items from the filter catalog with a loader
 * around a test picture, then waits for a worker to replace the placeholder with each thumbnail.
 * For the last item it checks the icon's tag, the progress bar before and after loading, the
 * rendered thumbnail, the item width and the indices passed to the tap listener. The static
 * awaiter is public and may also be called from other tests.
 */
package com.km.camera3d.filters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.km.camera3d.R;
import com.km.camera3d.effect.FilterCatalog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HomeFeatureLayoutTest {

    /** Idles the main looper until the worker has posted a thumbnail over the placeholder. */
    public static Bitmap awaitThumbnail(android.widget.ImageView view, Bitmap placeholder) throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Bitmap shown = ((BitmapDrawable) view.getDrawable()).getBitmap();
            if (shown != placeholder) return shown;
            Thread.sleep(10);
        }
        throw new AssertionError("no thumbnail delivered");
    }

    @Test
    public void stripShowsEachEffectThumbnailAndReportsTaps() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Bitmap source = ImageFiltersTest.picture();
        Bitmap placeholder = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        FilterImageLoader loader = new FilterImageLoader(activity, 0, 0, 0);
        loader.setSourceBitmap(source);
        HomeFeatureLayout strip = new HomeFeatureLayout(activity);
        List<Integer> selected = new ArrayList<>();
        // Records each index the strip reports, in order.
        strip.setOnItemLockedListener(selected::add);

        strip.loadItems(activity, loader, placeholder, null,
                new ArrayList<>(Arrays.asList(FilterCatalog.filterNames).subList(0, 9)), new Point(800, 1280), FilterCatalog.filters);

        ViewGroup row = (ViewGroup) strip.getChildAt(0);
        assertEquals(9, row.getChildCount());
        ViewGroup item = (ViewGroup) row.getChildAt(8);
        // The icon's view id is its position, 8 here, and its tag is the catalog's ninth filter.
        ImageButton icon = (ImageButton) item.findViewById(8);
        assertEquals(FilterCatalog.filters[8], icon.getTag());
        assertEquals(View.VISIBLE, item.findViewById(R.id.progressBar1).getVisibility());
        // The progress bar shows until the thumbnail arrives; for this item the thumbnail must
        // match the inverted picture exactly.
        assertTrue(awaitThumbnail(icon, placeholder).sameAs(ImageFilters.invert(source)));
        assertEquals(View.GONE, item.findViewById(R.id.progressBar1).getVisibility());
        // Each item is expected to be 200 px wide for the 800-wide screen size passed in.
        assertEquals(200, item.getLayoutParams().width);

        icon.performClick();
        // After the one click the listener has received 0 and then 8.
        assertEquals(Arrays.asList(0, 8), selected);
    }
}
