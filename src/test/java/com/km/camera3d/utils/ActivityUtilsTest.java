/*
 * Checks that ActivityUtils.isActivityAlive treats a freshly set-up Robolectric activity as alive
 * and a null activity as not alive.
 */
package com.km.camera3d.utils;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ActivityUtilsTest {

    @Test
    public void aMissingActivityIsNotAlive() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The activity has been fully set up and not finished.
        assertTrue(ActivityUtils.isActivityAlive(activity));
        assertFalse(ActivityUtils.isActivityAlive(null));
    }
}
