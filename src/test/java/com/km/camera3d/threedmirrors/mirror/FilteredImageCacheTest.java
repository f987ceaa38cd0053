/*
 * Exercises FilteredImageCache under Robolectric in two ways. The first test runs one filter
 * request through to an ImageView, watching the progress view turn visible and then gone, and then
 * repeats the request to get the very same bitmap back from the cache. The second starts a request
 * on both FilteredImageCache and FilterImageLoader and checks that destroying the owning activity
 * ends each one's background thread.
 */
package com.km.camera3d.threedmirrors.mirror;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import androidx.fragment.app.FragmentActivity;

import com.km.camera3d.effect.FilterCatalog.FilterEffect;
import com.km.camera3d.filters.FilterImageLoader;
import com.km.camera3d.filters.HomeFeatureLayoutTest;
import com.km.camera3d.filters.ImageFilters;
import com.km.camera3d.filters.ImageFiltersTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class FilteredImageCacheTest {

    @Test
    public void deliversTheTaggedEffectThenServesItFromTheCache() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Bitmap source = ImageFiltersTest.picture();
        Bitmap placeholder = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        FilteredImageCache cache = new FilteredImageCache(activity, 0, 0, 0);
        cache.setSourceBitmap(source);
        ImageView view = new ImageView(activity);
        View progress = new View(activity);
        view.setImageBitmap(placeholder);
        // The tag matches the effect about to be requested, which is the case the test name calls
        // the tagged effect.
        view.setTag(FilterEffect.Sepia);

        cache.loadImage(FilterEffect.Sepia, "", activity, view, progress);
        // Checked as soon as the call returns, before any result arrives, so the progress view
        // must be shown synchronously.
        assertEquals(View.VISIBLE, progress.getVisibility());
        // Waits until the view shows something other than the 4x4 placeholder, which is how the
        // test knows the filtered bitmap was delivered.
        Bitmap shown = HomeFeatureLayoutTest.awaitThumbnail(view, placeholder);
        assertTrue(shown.sameAs(ImageFilters.sepia(source)));
        assertEquals(View.GONE, progress.getVisibility());

        ImageView again = new ImageView(activity);
        cache.loadImage(FilterEffect.Sepia, "", activity, again, null);
        // assertSame rather than sameAs: a fresh ImageView with no progress view must receive the
        // exact object delivered before.
        assertSame(shown, ((BitmapDrawable) again.getDrawable()).getBitmap());
    }

    @Test
    public void bothLoadersEndTheirThreadWhenTheirScreenIsDestroyed() throws Exception {
        ActivityController<FragmentActivity> screen = Robolectric.buildActivity(FragmentActivity.class).setup();
        FilteredImageCache cache = new FilteredImageCache(screen.get(), 0, 0, 0);
        FilterImageLoader loader = new FilterImageLoader(screen.get(), 0, 0, 0);
        ImageView view = new ImageView(screen.get());
        view.setTag(FilterEffect.Sepia);
        cache.loadImage(FilterEffect.Sepia, "", screen.get(), view, null);
        loader.load(FilterEffect.Sepia, "", screen.get(), view, null);

        screen.pause().stop().destroy();
        // The loader keeps its thread in a private field, so the test reads it reflectively.
        Thread worker = ReflectionHelpers.getField(loader, "worker");
        // Each join is bounded at five seconds, so a thread that never ends fails the assertions
        // below instead of hanging the run.
        cache.loaderThread.join(5000);
        worker.join(5000);
        assertFalse(cache.loaderThread.isAlive());
        assertFalse(worker.isAlive());
    }
}
