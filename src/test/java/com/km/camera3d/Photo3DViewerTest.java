/*
 * Tests Photo3DViewer opened the way the gallery opens it. setUp registers a shadow accelerometer
 * and writes one 1200x300 panorama-tagged JPEG. openFromGallery taps that single creation and
 * builds the viewer from the intent the tap started. tilt sends an accelerometer reading and
 * advances the main looper before reading the picture's matrix. The tests cover tilt panning and
 * its clamp, delete confirmation, the share Uri, and a purchase that moves the creation. tearDown
 * clears BillingClient's reported ownership so one test's purchase cannot unlock the next.
 */
package com.km.camera3d;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Matrix;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;

import com.android.billingclient.api.BillingClient;
import com.km.camera3d.crazaart.common.AppUtils;
import com.km.camera3d.utils.AlarmPrefs;
import com.km.camera3d.utils.AppDirectories;
import com.km.inapppurchase.PurchaseHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;

import java.io.File;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class Photo3DViewerTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final SensorManager sensors = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
    /**
     * The sensor is registered with the shadow SensorManager in setUp, so the viewer finds an
     * accelerometer to listen to.
     */
    private final Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
    private File panorama;

    @Before
    public void setUp() throws Exception {
        Pictures.forgetFileProviderRoots();
        shadowOf(sensors).addSensor(accelerometer);
        // The "_panorama_" tag makes the gallery open the viewer rather than the share screen. At
        // 1200x300 the picture is wider than the view, leaving room to pan.
        panorama = Pictures.write(new File(AppDirectories.create(context).viewCreationDir,
                "123_3dcamera__panorama_.jpg"), 1200, 300, Color.BLUE, Color.RED);
    }

    @After
    public void tearDown() {
        BillingClient.clearOwnedForTest();
    }

    /** The viewer as the gallery opens it. */
    private Photo3DViewer openFromGallery() {
        // There is exactly one creation in the folder, so grid position 0 is this panorama.
        CreationGallery gallery = Robolectric.buildActivity(CreationGallery.class).setup().get();
        ((GridView) gallery.findViewById(R.id.gridView)).performItemClick(null, 0, 0);
        Intent intent = shadowOf(gallery).getNextStartedActivity();
        return Robolectric.buildActivity(Photo3DViewer.class, intent).setup().get();
    }

    /** Reports a tilt, lets the pan run and answers the picture's matrix. */
    private float[] tilt(Photo3DViewer viewer, float x) {
        // Only the x reading changes between calls; y stays 0 and z stays 9.8.
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(accelerometer).setValues(new float[]{x, 0f, 9.8f}).build());
        // Advancing the clock 400 ms gives the pan time to run before the matrix is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        float[] values = new float[9];
        viewer.imageView.getImageMatrix().getValues(values);
        return values;
    }

    @Test
    public void tiltPansTheCreationAndLevelRecentres() throws Exception {
        Photo3DViewer viewer = openFromGallery();
        // A level reading gives the centred translation that the other assertions measure against.
        float centred = tilt(viewer, 0f)[Matrix.MTRANS_X];
        Pictures.savePng(viewer.getWindow().getDecorView(), "Photo3DViewer");
        int width = viewer.imageView.getDrawable().getIntrinsicWidth();
        // Tilting right moves the picture left, by 2% of its width per unit of tilt.
        assertEquals(centred - 3 * 0.02f * width, tilt(viewer, 3f)[Matrix.MTRANS_X], 0.5f);
        assertEquals(View.GONE, viewer.findViewById(R.id.relative_layout_hint).getVisibility());
        // Far tilts stop with the picture's right edge at the view's right edge.
        float[] edge = null;
        // Eight successive far readings push the pan to its limit before the clamp is checked.
        for (int i = 0; i < 8; i++) edge = tilt(viewer, 9f);
        // Clamped, the picture's right edge (translation plus width times scale) sits on the
        // view's right edge.
        assertEquals(viewer.imageView.getWidth(), edge[Matrix.MTRANS_X] + width * edge[Matrix.MSCALE_X], 0.5f);
        assertEquals(centred, tilt(viewer, 0f)[Matrix.MTRANS_X], 0.5f);
    }

    @Test
    public void deleteAsksThenRemovesTheFileAndCloses() {
        Photo3DViewer viewer = openFromGallery();
        // onDelete only asks; the file must still exist until the positive button is clicked.
        viewer.onDelete(null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(panorama.exists());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs the work the click posted, which deletes the file and finishes the viewer.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(panorama.exists());
        assertTrue(viewer.isFinishing());
    }

    @Test
    public void shareSendsAContentUri() {
        Photo3DViewer viewer = openFromGallery();
        viewer.onShare(null);
        Intent send = shadowOf(viewer).getNextStartedActivity();
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", stream.getScheme());
        // The path is expected to end in /.ViewCreation/ plus the file name, so the view-creation
        // folder is served under that FileProvider authority.
        assertEquals("com.km.camera3d.FileProvider", stream.getAuthority());
        assertTrue(stream.getPath().endsWith("/.ViewCreation/" + panorama.getName()));
        assertEquals("image/*", send.getType());
    }

    /** Only a purchase that a test reports unlocks: the creation is copied once to the save folder. */
    @Test
    public void completedPurchaseCopiesTheCreationOnce() throws Exception {
        // Saving tier1 before the viewer opens makes it show the upgrade bar.
        AlarmPrefs.saveTier(context, "tier1");
        final Photo3DViewer viewer = openFromGallery();
        View upgrade = viewer.findViewById(R.id.layout_upgrade);
        assertEquals(View.VISIBLE, upgrade.getVisibility());
        // With nothing reported owned, a tap leaves the app unpurchased and the bar visible.
        viewer.findViewById(R.id.txt_upgrade_now).performClick();
        assertFalse(PurchaseHelper.isPurchased(context));
        assertEquals(View.VISIBLE, upgrade.getVisibility());

        // Reports the weekly subscription as owned, so the next tap completes a purchase.
        BillingClient.reportOwnedForTest(BillingClient.SkuType.SUBS, "threedcamera.subscription.weekly11");
        viewer.findViewById(R.id.txt_upgrade_now).performClick();
        // The move happens off the main thread, so the test waits until the original file is gone
        // and the viewer points elsewhere.
        assertTrue(Pictures.waitFor(() -> !panorama.exists() && !viewer.imagePath.equals(panorama.getAbsolutePath())));
        assertTrue(PurchaseHelper.isPurchased(context));
        // Exactly one dialog is shown over the whole test, so a purchase does not stack further
        // dialogs.
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        // The save directory holds a single file, the one the viewer now shows, so the creation
        // was copied once.
        File[] saved = AppUtils.getSaveDirectory().listFiles();
        assertEquals(1, saved.length);
        assertEquals(saved[0].getAbsolutePath(), viewer.imagePath);
        assertEquals(View.INVISIBLE, upgrade.getVisibility());
    }
}
