/*
 * Runs CropperLibMainActivity the way a caller starts it. It then checks the activity's result
 * together with the bitmap left in the static CropFragment.croppedBitmap. AsyncTask work goes to a
 * single-thread executor, and settle drains that executor and the main looper so that loads and
 * crops finish before each assertion. The picture is 400x300, red left of x = 200 and blue to its
 * right, so sizes and colours show where the window fell. The tests cover intent extras for ratio
 * and shape, the ratio, rotate and shape buttons, dragging, cancelling, unreadable input, picked
 * and cropped results, and recreation.
 */
package com.km.cropperlibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.km.camera3d.Pictures;
import com.km.camera3d.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

@RunWith(RobolectricTestRunner.class)
public class CropperLibMainActivityTest {

    /** Loads and crops still run off the main thread, on this worker the test can wait for. */
    private final ExecutorService worker = Executors.newSingleThreadExecutor();
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // Routes AsyncTask background work to the single worker, so settle can wait for it.
        ShadowPausedAsyncTask.overrideExecutor(worker);
        // Cleared so that a bitmap left by an earlier test cannot satisfy this one.
        CropFragment.croppedBitmap = null;
    }

    /** A 400x300 picture, red on its left half and blue on its right half. */
    private Uri picture() throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        Paint red = new Paint();
        red.setColor(Color.RED);
        // Red covers columns 0 to 199, and everything to their right stays blue.
        new Canvas(bitmap).drawRect(0, 0, 200, 300, red);
        File file = new File(context.getCacheDir(), "picture.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Lossless PNG keeps the exact red and blue that the tests compare.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return Uri.fromFile(file);
    }

    /** The intent CreateNewFeaturesScreen sends, with the given ratio and shape extras. */
    private Intent intent(Uri data, String ratio, boolean rect, boolean oval) {
        Intent intent = new Intent(context, CropperLibMainActivity.class);
        intent.putExtra("extra_cropper_rect", rect);
        intent.putExtra("extra_cropper_oval", oval);
        intent.putExtra("extra_cropper_ratio", ratio);
        intent.putExtra("title name", "Crop Image");
        intent.setData(data);
        intent.putExtra("top bar background", context.getResources().getColor(R.color.colorPrimary));
        intent.putExtra("icon for done button", R.drawable.ic_done);
        return intent;
    }

    private void settle() throws Exception {
        // Two rounds, because a main-thread callback run by the first idle may queue more work on
        // the worker.
        for (int i = 0; i < 2; i++) {
            // On a single-thread executor an empty task completes only after every task queued
            // before it, so waiting on it drains the worker.
            worker.submit(() -> { }).get();
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private CropperLibMainActivity start(Intent intent) throws Exception {
        CropperLibMainActivity activity = Robolectric.buildActivity(CropperLibMainActivity.class, intent).setup().get();
        settle();
        return activity;
    }

    /** Taps Done and returns the bitmap handed back to the caller. */
    private Bitmap crop(Activity activity) throws Exception {
        activity.findViewById(R.id.btn_done).performClick();
        settle();
        assertTrue(activity.isFinishing());
        // Done must finish the activity with RESULT_OK before its bitmap counts.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        return CropFragment.croppedBitmap;
    }

    private static void assertSize(int width, int height, Bitmap bitmap) {
        assertEquals(width + "x" + height, bitmap.getWidth() + "x" + bitmap.getHeight());
    }

    @Test
    public void cropsFromTheCallersIntentAndSavesTheScreen() throws Exception {
        CropperLibMainActivity activity = start(intent(picture(), "FREE", false, false));
        assertEquals("Crop Image", ((TextView) activity.findViewById(R.id.txtTitle)).getText().toString());
        // The FREE ratio passed in the intent hides the ratio buttons, and with the oval extra
        // false the oval button is hidden too.
        assertEquals(View.GONE, activity.findViewById(R.id.layout_ratio).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.imgView_oval).getVisibility());

        Pictures.savePng(activity.getWindow().getDecorView(), "CropperLibMainActivity");

        // The free window covers the middle of the picture: 320x240 from (40, 30).
        Bitmap cropped = crop(activity);
        assertSize(320, 240, cropped);
        // Crop column 150 is picture column 190, which is red; crop column 170 is picture column
        // 210, which is blue.
        assertEquals(Color.RED, cropped.getPixel(150, 120));
        assertEquals(Color.BLUE, cropped.getPixel(170, 120));
    }

    @Test
    public void ratioExtraFixesTheWindow() throws Exception {
        String[] ratios = {"1:1", "4:3", "16:9", "9:16"};
        // Each window is the largest of its ratio inside the 320x240 area: 16:9 is 320 wide and
        // 320 * 9 / 16 = 180 high, and 9:16 is 240 high and 240 * 9 / 16 = 135 wide.
        int[][] sizes = {{240, 240}, {320, 240}, {320, 180}, {135, 240}};
        Uri data = picture();
        for (int i = 0; i < ratios.length; i++) {
            assertSize(sizes[i][0], sizes[i][1], crop(start(intent(data, ratios[i], false, false))));
        }
    }

    @Test
    public void ratioButtonsFixOrFreeTheWindow() throws Exception {
        Intent intent = intent(picture(), null, false, false);
        // With no ratio extra at all, the ratio buttons show.
        intent.removeExtra("extra_cropper_ratio");
        CropperLibMainActivity activity = start(intent);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_ratio).getVisibility());
        int[] buttons = {R.id.textview_sixtinbynine, R.id.textview_ninebysixtin, R.id.textview_onebyone,
                R.id.textview_foutbythree, R.id.textview_free_size};
        // The buttons go 16:9, 9:16, 1:1 and 4:3, then free, which gives back the full 320x240
        // window.
        int[][] sizes = {{320, 180}, {135, 240}, {240, 240}, {320, 240}, {320, 240}};
        for (int i = 0; i < buttons.length; i++) {
            activity.findViewById(buttons[i]).performClick();
            // The same activity is cropped after each press, so each size follows the button just
            // pressed.
            assertSize(sizes[i][0], sizes[i][1], crop(activity));
        }
    }

    @Test
    public void ovalShapeGivesAnOvalBitmapAndRectangleTakesItBack() throws Exception {
        CropperLibMainActivity activity = start(intent(picture(), "1:1", false, true));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.imgView_oval).getVisibility());
        // With the oval extra true, the oval button shows and the rectangle button is hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.imgView_shape_rectangle).getVisibility());
        Bitmap oval = crop(activity);
        assertSize(240, 240, oval);
        // The 240x240 window spans picture columns 80 to 319, so the crop's corner falls outside
        // the oval and is fully transparent, while crop column 200 is picture column 280, blue.
        assertEquals(0, Color.alpha(oval.getPixel(2, 2)));
        assertEquals(Color.BLUE, oval.getPixel(200, 120));

        activity.findViewById(R.id.imgView_shape_rectangle).performClick();
        // With the rectangle shape the same corner is picture pixel (82, 32), red and opaque.
        assertEquals(Color.RED, crop(activity).getPixel(2, 2));
    }

    @Test
    public void rotateTurnsTheImage() throws Exception {
        CropperLibMainActivity activity = start(intent(picture(), "FREE", true, false));
        activity.findViewById(R.id.imgView_rotate).performClick();
        Bitmap cropped = crop(activity);
        // Turned clockwise: the red left half is now on top.
        assertSize(240, 320, cropped);
        // The turned picture is 300x400, so the window is 240x320 from (30, 40); crop row 150 is
        // picture row 190, red, and row 170 is row 210, blue.
        assertEquals(Color.RED, cropped.getPixel(120, 150));
        assertEquals(Color.BLUE, cropped.getPixel(120, 170));
    }

    @Test
    public void dragMovesAndCornerResizesTheWindow() throws Exception {
        CropperLibMainActivity activity = start(intent(picture(), "FREE", false, false));
        View view = activity.findViewById(R.id.cropImageView);
        // The picture-to-screen scale when the 400x300 picture fits inside the view's padded area.
        float scale = Math.min((view.getWidth() - view.getPaddingLeft() - view.getPaddingRight()) / 400f,
                (view.getHeight() - view.getPaddingTop() - view.getPaddingBottom()) / 300f);
        // The centre of the content area, which shows picture point (200, 150) when the picture is
        // centred.
        float cx = view.getPaddingLeft() + (view.getWidth() - view.getPaddingLeft() - view.getPaddingRight()) / 2f;
        float cy = view.getPaddingTop() + (view.getHeight() - view.getPaddingTop() - view.getPaddingBottom()) / 2f;
        // The bottom-right corner dragged to the middle: the window is now (40, 30)-(200, 150).
        drag(view, cx + 160 * scale, cy + 120 * scale, cx, cy);
        // Dragged far right, the window stops at the picture's edge: (240, 30)-(400, 150).
        drag(view, cx - 80 * scale, cy - 60 * scale, cx + 400 * scale, cy - 60 * scale);
        Bitmap cropped = crop(activity);
        assertSize(160, 120, cropped);
        // The second drag grabbed the window at its centre, picture point (120, 90); the window
        // keeps its 160x120 size, and its left edge is picture column 240, blue.
        assertEquals(Color.BLUE, cropped.getPixel(0, 60));
    }

    private static void drag(View view, float fromX, float fromY, float toX, float toY) {
        long now = SystemClock.uptimeMillis();
        // All three events share one timestamp, and the single move jumps the whole distance.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, fromX, fromY, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, toX, toY, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, toX, toY, 0));
    }

    @Test
    public void backReturnsNoResult() throws Exception {
        CropperLibMainActivity activity = start(intent(picture(), "FREE", false, false));
        activity.findViewById(R.id.btn_back).performClick();
        assertTrue(activity.isFinishing());
        // The back button finishes the activity without a result.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());

        activity = start(intent(picture(), "FREE", false, false));
        // The system back path must cancel in the same way.
        activity.onBackPressed();
        settle();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        // A cancelled crop leaves no bitmap behind.
        assertNull(CropFragment.croppedBitmap);
    }

    @Test
    public void unreadableImageFailsToLoadAndToCrop() throws Exception {
        // none.png is never written, so the load fails.
        CropperLibMainActivity activity = start(intent(Uri.fromFile(new File(context.getCacheDir(), "none.png")), "FREE", false, false));
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Image load failed: "));
        activity.findViewById(R.id.btn_done).performClick();
        settle();
        // Done with no image loaded shows this toast, does not finish the activity and leaves no
        // bitmap.
        assertEquals("Image crop failed: No image loaded", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        assertNull(CropFragment.croppedBitmap);
    }

    /** A picture picked on the open screen is loaded; a crop screen's saved result is handed back. */
    @Test
    public void pickedImageLoadsAndCropScreenResultReturnsItsImage() throws Exception {
        // Started without a data Uri, the activity has no picture until a result arrives.
        CropperLibMainActivity activity = start(intent(null, "FREE", false, false));
        // The storage read permission is granted before the picked image is delivered.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        activity.onActivityResult(200, Activity.RESULT_OK, new Intent().setData(picture()));
        settle();
        assertSize(320, 240, crop(activity));

        activity = start(intent(null, "FREE", false, false));
        // Cleared because the crop above left a bitmap there.
        CropFragment.croppedBitmap = null;
        activity.getSupportFragmentManager().findFragmentById(R.id.container1)
                .onActivityResult(203, Activity.RESULT_OK, new Intent().setData(picture()));
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // The bitmap handed back is the full 400x300 picture, not a window of it.
        assertSize(400, 300, CropFragment.croppedBitmap);
    }

    @Test
    public void cropStillReturnsAfterRecreation() throws Exception {
        ActivityController<CropperLibMainActivity> controller =
                Robolectric.buildActivity(CropperLibMainActivity.class, intent(picture(), "FREE", false, false)).setup();
        settle();
        // Robolectric tears the activity down and builds it again from its saved state, and the
        // crop must still work afterwards.
        controller.recreate();
        settle();
        assertSize(320, 240, crop(controller.get()));
    }
}
