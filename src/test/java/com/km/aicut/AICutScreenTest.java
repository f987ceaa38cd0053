/*
 * Robolectric tests that start AICutScreen with an intent shaped as the selection screen sends it,
 * against a stub cut server that is started before each test. Each test writes a picture to the
 * cache folder, starts the screen, pumps the main looper until the screen finishes, then checks
 * the result code, the result extras, the latest toast and the count kept by ImageStorageHelper.
 * The cases are a cut that counts towards the quota and then hits it, a paid user past the quota,
 * and three failures.
 */
package com.km.aicut;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.widget.ImageView;

import com.km.aicut.utils.ImageStorageHelper;
import com.km.camera3d.Pictures;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import stubs.CutServer;
import stubs.StubServer;

@RunWith(RobolectricTestRunner.class)
public class AICutScreenTest {

    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // Started before each test so that every screen started here has a server to upload to.
        CutServer.start();
    }

    /** A white 300x200 picture, with a red disc of radius 50 at its centre when withSubject. */
    private Uri picture(boolean withSubject) throws Exception {
        // The disc spans x 100..200 and y 50..150, a 100x100 box, which is the size the trim
        // assertions expect.
        Bitmap bitmap = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.RED);
        if (withSubject) canvas.drawCircle(150, 100, 50, paint);
        // The same file name each time, so each call overwrites the picture from the call before.
        File file = new File(context.getCacheDir(), "picture.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return Uri.fromFile(file);
    }

    /** The intent that ImageSelectionScreen sends. */
    private Intent intent(Uri uri, boolean paidUser, int totalCount) {
        Intent intent = new Intent(context, AICutScreen.class);
        intent.putExtra("result_return", true);
        intent.putExtra("paid_user", paidUser);
        // The tests pair this with the count saved by ImageStorageHelper: after one cut with a
        // total of 1, the next start is refused as over the limit.
        intent.putExtra("total_count", totalCount);
        intent.setData(uri);
        return intent;
    }

    private Activity start(Intent intent) {
        // setup() takes the activity through create, start and resume, so any check that ends the
        // screen early has run when this returns.
        return Robolectric.buildActivity(AICutScreen.class, intent).setup().get();
    }

    private void waitUntilFinished(Activity activity) throws InterruptedException {
        // Up to 600 rounds of 50 ms, about 30 seconds; each round runs what background work has
        // posted to the main looper.
        for (int i = 0; i < 600 && !activity.isFinishing(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue("screen did not finish", activity.isFinishing());
    }

    @Test
    public void cutReturnsTrimmedSubjectAndCountsTowardsTheQuota() throws Exception {
        // Nothing is saved before the first start, and a total of 1 still lets this first cut
        // through.
        Activity activity = start(intent(picture(true), false, 1));
        waitUntilFinished(activity);

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        String path = shadowOf(activity).getResultIntent().getStringExtra("path");
        Bitmap cut;
        try (FileInputStream in = new FileInputStream(path)) {
            cut = BitmapFactory.decodeStream(in);
        }
        assertTrue(path.endsWith(".png"));
        // Trimmed to the disc, whose corners are the cleared background.
        assertEquals(100, cut.getWidth(), 4);
        assertEquals(100, cut.getHeight(), 4);
        // Pixel (2, 2) lies about 68px from the disc's centre, outside its radius of 50, so it
        // must have been made transparent.
        assertEquals(0, Color.alpha(cut.getPixel(2, 2)));
        assertEquals(Color.RED, cut.getPixel(cut.getWidth() / 2, cut.getHeight() / 2));
        // The successful cut raises the saved count from nothing to "1".
        assertEquals("1", ImageStorageHelper.readSavedText(context));

        activity = start(intent(picture(true), false, 1));
        // With the count now equal to the total of 1, the screen finishes during setup, without
        // reaching the server.
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(shadowOf(activity).getResultIntent().getBooleanExtra("isLimitOver", false));
        // Over the limit, the result is still RESULT_OK but carries isLimitOver and an empty path.
        assertEquals("", shadowOf(activity).getResultIntent().getStringExtra("path"));
    }

    @Test
    public void paidUserPassesTheQuota() throws Exception {
        // A count of 3 already matches the total of 3, so only the paid flag lets this cut
        // through.
        ImageStorageHelper.saveText(context, "3");
        // The server holds its answer until the screen, showing the upload, has been drawn.
        CountDownLatch drawn = new CountDownLatch(1);
        // Replaces the handler for the cut path with one that waits up to 20 seconds on the latch,
        // then answers as the usual stub does.
        StubServer.handle(CutServer.PATH, exchange -> {
            try {
                drawn.await(20, TimeUnit.SECONDS);
            } catch (InterruptedException ignored) {
            }
            new CutServer().handle(exchange);
        });
        Activity activity = start(intent(picture(true), true, 3));
        ImageView shown = activity.findViewById(R.id.iv_response);
        // Up to 200 rounds of 50 ms, about 10 seconds, for the screen to show the uploaded
        // picture.
        for (int i = 0; i < 200 && shown.getDrawable() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertFalse(activity.isFinishing());
        Pictures.savePng(activity.getWindow().getDecorView(), "AICutScreen");
        // Releases the held answer; without it the handler would wait out its 20 seconds.
        drawn.countDown();
        waitUntilFinished(activity);

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(new File(shadowOf(activity).getResultIntent().getStringExtra("path")).isFile());
    }

    @Test
    public void failuresEndCancelledWithTheirToasts() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Kept so that the real network can be restored for the cases that follow.
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        Activity activity = start(intent(picture(true), false, 3));
        // With no active network the screen ends during setup, before any upload.
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        assertEquals("No internet connection. " + context.getString(R.string.txt_network_error2),
                ShadowToast.getTextOfLatestToast());
        // Restored so that the next two cases reach the stub server.
        shadowOf(connectivity).setActiveNetworkInfo(network);

        // A picture with no subject gives an empty mask.
        activity = start(intent(picture(false), false, 3));
        waitUntilFinished(activity);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        assertEquals(context.getString(R.string.txt_server_error1, "plain"), ShadowToast.getTextOfLatestToast());

        StubServer.handle(CutServer.PATH, exchange -> {
            // A 500 status with length -1, which sends no body.
            exchange.sendResponseHeaders(500, -1);
            exchange.close();
        });
        activity = start(intent(picture(true), false, 3));
        waitUntilFinished(activity);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        assertEquals(context.getString(R.string.txt_server_error_server_busy), ShadowToast.getTextOfLatestToast());
        // None of the three failures raises the saved count.
        assertEquals("", ImageStorageHelper.readSavedText(context));
    }
}
