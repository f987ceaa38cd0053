/*
 * Checks that GalleryTabActivity, started with a title, asks for an image through
 * ACTION_GET_CONTENT. When a file Uri comes back, it must finish with RESULT_OK and a "path" extra
 * naming a file that holds the chosen bytes.
 */
package com.km.gallerywithstickerlibrary.gallery;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class GalleryTabActivityTest {

    @Test
    public void theChosenImageComesBackAsAFilePath() throws Exception {
        ComponentName picker = new ComponentName("com.example.photos", "com.example.photos.Pick");
        IntentFilter filter = new IntentFilter(Intent.ACTION_GET_CONTENT);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataType("image/*");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(picker);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(picker, filter);
        File chosen = new File(RuntimeEnvironment.getApplication().getFilesDir(), "chosen.jpg");
        byte[] bytes = {1, 2, 3, 4, 5};
        // Five bytes that need not form a real image; only the file contents are compared.
        Files.write(chosen.toPath(), bytes);

        GalleryTabActivity activity = Robolectric.buildActivity(GalleryTabActivity.class,
                new Intent().putExtra("title", "Add image")).setup().get();
        ShadowActivity shadow = shadowOf(activity);
        // The activity has already asked for a pick by the end of setup.
        ShadowActivity.IntentForResult pick = shadow.getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        // Delivers the chosen file's Uri as the picker's result.
        shadow.receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(chosen)));

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        File copy = new File(shadow.getResultIntent().getStringExtra("path"));
        // The file at the returned path must hold exactly the chosen bytes.
        assertArrayEquals(bytes, Files.readAllBytes(copy.toPath()));
    }
}
