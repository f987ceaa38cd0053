/*
 * One end-to-end test walks the app's start chain: it builds each activity named by the previous
 * one's launch intent, waits for the next or for the home screen to settle, and records and
 * photographs each screen. It then checks the home grid, where two buttons lead, the tier the app
 * stored and the alarms it scheduled. The helpers decide when a screen has settled and save its
 * picture.
 */
package com.km.camera3d;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.km.camera3d.lwp.LWPSettingActivity;
import com.km.camera3d.utils.AlarmPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.ArrayList;
import java.util.List;

import stubs.CutServer;
import stubs.PurchaseReportServer;
import stubs.TemplateServer;
import stubs.TierServer;

/**
 * The app's start, as a phone does it: the application, then the manifest's launcher activity, with
 * the stub servers up. It prints each activity reached and saves a picture of each screen under
 * target/screens/. Run it with: mvn -q -B test -Dtest=AppStartTest
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void firstStartReachesTheHomeScreenWithTheServersTierAndArmsBothReminders() throws Exception {
        // All four stub servers are up before the application code makes any request.
        TierServer.start();
        PurchaseReportServer.start();
        CutServer.start();
        TemplateServer.start();
        Application app = RuntimeEnvironment.getApplication();
        // Robolectric builds the application class named in the manifest, so this checks that it
        // is ApplicationController.
        assertEquals(ApplicationController.class, app.getClass());
        System.out.println("Started " + app.getClass().getName());
        // Granted up front, so the app finds storage writing already allowed.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);

        List<String> reached = new ArrayList<>();
        Activity home = null;
        Intent next = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // Ends when waitForNextScreen returns null, after the screen settles or after its wait
        // runs out.
        while (next != null) {
            Activity activity = Robolectric.buildActivity(
                    Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
            reached.add(activity.getClass().getSimpleName());
            // The last activity reached is the one whose grid and buttons are checked afterwards.
            home = activity;
            System.out.println("Reached " + activity.getClass().getName());
            next = waitForNextScreen(activity);
            // Saved after the wait, so the picture shows the screen with its loaded content.
            save(activity);
        }

        // Exactly two screens, in this order, are expected.
        assertEquals("[SplashScreen, MainActivity]", reached.toString());
        assertTrue(gridShown(home.findViewById(R.id.recycler_view_templates)));
        // Each click's started intent is taken in turn from the application's queue of started
        // activities.
        home.findViewById(R.id.btn_my_creations).performClick();
        assertEquals(CreationGallery.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        home.findViewById(R.id.btn_live_wallpaper).performClick();
        assertEquals(LWPSettingActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertEquals("tier1", AlarmPrefs.getTier(app));
        ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
        // Both reminders must be scheduled, no more and no fewer.
        assertEquals(2, alarms.getScheduledAlarms().size());
    }

    /** Lets the app run (its tier request too) until it opens another screen or settles. */
    private static Intent waitForNextScreen(Activity activity) throws InterruptedException {
        // Up to 200 rounds of 50 ms, about 10 seconds.
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            // Taking the intent removes it from the queue, so each started screen is seen once.
            Intent next = shadowOf(activity.getApplication()).getNextStartedActivity();
            if (next != null) {
                return next;
            }
            // Both must hold: the tier arrives by request, apart from the grid's own loading.
            if (!AlarmPrefs.getTier(activity).isEmpty() && gridShown(activity.findViewById(R.id.recycler_view_templates))) {
                return null;
            }
            Thread.sleep(50);
        }
        // A timeout also ends the chain; the assertions after the loop then show what was missing.
        return null;
    }

    /** The home grid holds the bundled and the fed templates, each shown tile with its picture. */
    private static boolean gridShown(RecyclerView grid) {
        // Fewer than three items, or none laid out yet, count as not shown; screens without the
        // grid give null here.
        if (grid == null || grid.getAdapter() == null || grid.getAdapter().getItemCount() < 3 || grid.getChildCount() == 0) {
            return false;
        }
        for (int i = 0; i < grid.getChildCount(); i++) {
            // Each tile is expected to hold an ImageView with this id; one with no picture yet
            // means the grid has not finished.
            if (((ImageView) grid.getChildAt(i).findViewById(R.id.imageView)).getDrawable() == null) {
                return false;
            }
        }
        return true;
    }

    private static void save(Activity activity) throws Exception {
        View root = activity.getWindow().getDecorView().getRootView();
        Pictures.savePng(root, activity.getClass().getSimpleName());
        // A width above zero shows that the window was laid out before its picture was taken.
        assertTrue(root.getWidth() > 0);
    }
}
