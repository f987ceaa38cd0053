/*
 * Feeds BitmapUtils.decodeSampledBitmap a content Uri whose media query returns a row with no
 * path, and expects null back rather than an exception.
 */
package com.km.camera3d.utils;

import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.BaseCursor;

@RunWith(RobolectricTestRunner.class)
public class BitmapUtilsTest {

    /** A gallery row with no file path, as a document or scoped-storage pick gives. */
    @Test
    public void galleryRowWithoutAPathGivesNoBitmapRatherThanACrash() {
        Context context = RuntimeEnvironment.getApplication();
        Uri uri = Uri.parse("content://media/external/images/media/7");
        // Robolectric's shadow content resolver answers queries on this Uri with the fake cursor
        // below.
        shadowOf(context.getContentResolver()).setCursor(uri, new BaseCursor() {
            @Override
            public boolean moveToFirst() {
                // Reports a row as present, so the code gets past any empty-result check and
                // reaches the path read.
                return true;
            }

            @Override
            public int getColumnIndexOrThrow(String columnName) {
                // Every column name maps to index 0.
                return 0;
            }

            @Override
            public String getString(int columnIndex) {
                // The path column reads as null.
                return null;
            }

            @Override
            public void close() {
            }
        });
        assertNull(BitmapUtils.decodeSampledBitmap(context, 100, 100, true, uri, null));
    }
}
