/*
 * Robolectric tests of the create-new screen, entered through the home screen's button with the
 * intent it sends. Background tasks run on one worker thread, and settle() drains that thread and
 * the main looper in turn so that each step's work has finished. One test follows the mirror
 * effect through gallery pick, crop, effect screen and saved file; the other checks that a
 * multiple pick is passed to the grid collage.
 */
package com.km.camera3d;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;

import com.km.camera3d.threedmirrors.mirror.PhotoMirrorEffectScreen;
import com.km.camera3d.utils.AppDirectories;
import com.km.cropperlibrary.CropFragment;
import com.km.cropperlibrary.CropperLibMainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

@RunWith(RobolectricTestRunner.class)
public class CreateNewFeaturesScreenTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * A single thread runs tasks in order, so waiting on an empty task proves that every task
     * queued before it has run.
     */
    private final ExecutorService worker = Executors.newSingleThreadExecutor();
    private CreateNewFeaturesScreen screen;

    @Before
    public void setUp() {
        // Routes AsyncTask background work to the worker, so that settle() can wait for it.
        ShadowPausedAsyncTask.overrideExecutor(worker);
        // A gallery app that answers image picks, as a phone has.
        ResolveInfo gallery = new ResolveInfo();
        gallery.activityInfo = new ActivityInfo();
        gallery.activityInfo.packageName = "gallery";
        gallery.activityInfo.name = "gallery.Pick";
        shadowOf(context.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), gallery);
        // The home screen's entry.
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The entry intent is taken from this click, so the screen starts with the same intent the
        // app gives it.
        home.findViewById(R.id.btn_create_new).performClick();
        Intent entry = shadowOf(home).getNextStartedActivity();
        screen = Robolectric.buildActivity(CreateNewFeaturesScreen.class, entry).setup().get();
    }

    private Uri picture(String name) throws Exception {
        // Left half red (x 0..149), right half blue.
        Bitmap bitmap = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        for (int x = 0; x < 150; x++) {
            for (int y = 0; y < 200; y++) bitmap.setPixel(x, y, Color.RED);
        }
        File file = new File(context.getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return Uri.fromFile(file);
    }

    private void settle() throws Exception {
        // Three rounds, since work finishing on one side can queue more on the other: a background
        // task posts to the main looper, and a main callback may start another task.
        for (int i = 0; i < 3; i++) {
            worker.submit(() -> { }).get();
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void mirrorsPickCropAndSaveACreation() throws Exception {
        screen.findViewById(R.id.btn_3d_mirrors).performClick();
        ShadowActivity shadow = shadowOf(screen);
        ShadowActivity.IntentForResult pick = shadow.getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        // Answers the pick as the fake gallery would, with the picture's file URI as the data.
        shadow.receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picture("mirror.png")));

        ShadowActivity.IntentForResult crop = shadow.getNextStartedActivityForResult();
        assertEquals(CropperLibMainActivity.class.getName(), crop.intent.getComponent().getClassName());
        CropperLibMainActivity cropper = Robolectric.buildActivity(CropperLibMainActivity.class, crop.intent).setup().get();
        // Lets the cropper finish loading the picture before Done is pressed.
        settle();
        cropper.findViewById(R.id.btn_done).performClick();
        settle();
        assertEquals(Activity.RESULT_OK, shadowOf(cropper).getResultCode());
        // Passes the cropper's OK back to the screen, with no data.
        shadow.receiveResult(crop.intent, Activity.RESULT_OK, null);

        Intent mirror = shadow.getNextStartedActivity();
        assertEquals(PhotoMirrorEffectScreen.class.getName(), mirror.getComponent().getClassName());
        // Expects the very same bitmap object, handed over through the two static fields.
        assertSame(CropFragment.croppedBitmap, PhotoMirrorEffectScreen.mirrorBitmap);
        // After starting the effect screen, the create-new screen finishes.
        assertTrue(screen.isFinishing());
        PhotoMirrorEffectScreen effects = Robolectric.buildActivity(PhotoMirrorEffectScreen.class, mirror).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        effects.findViewById(R.id.mirror_save).performClick();
        File[] saved = new File(AppDirectories.create(context).viewCreationDir).listFiles();
        // The save must leave exactly one file in the creations folder, named with the app's tag.
        assertEquals(1, saved.length);
        assertTrue(saved[0].getName().contains(context.getString(R.string.three_d_camera_tag)));
    }

    @Test
    public void movingGridsHandsTheMultiPickToTheGridCollage() throws Exception {
        screen.findViewById(R.id.btn_moving_grids).performClick();
        ShadowActivity shadow = shadowOf(screen);
        ShadowActivity.IntentForResult pick = shadow.getNextStartedActivityForResult();
        // The moving-grids pick asks for multiple images.
        assertTrue(pick.intent.getBooleanExtra(Intent.EXTRA_ALLOW_MULTIPLE, false));
        // Two pictures in one ClipData with an empty label, as a multiple pick returns them.
        ClipData clip = ClipData.newRawUri("", picture("a.png"));
        clip.addItem(new ClipData.Item(picture("b.png")));
        Intent picked = new Intent();
        picked.setClipData(clip);
        shadow.receiveResult(pick.intent, Activity.RESULT_OK, picked);

        Intent grid = shadow.getNextStartedActivity();
        assertNotNull(grid);
        assertEquals(GridCollageStickerActivity.class.getName(), grid.getComponent().getClassName());
        // Both picked items reach the grid collage in its intent's ClipData.
        assertEquals(2, grid.getClipData().getItemCount());
    }
}
