/*
 * Tests the reminder receivers and AlarmScheduler against Robolectric's notification and alarm
 * shadows. AlarmReceiver posts notification 102, and the two offer receivers post 202. tap follows
 * a notification's content intent through SplashScreen to the MainActivity intent it starts, so
 * the extras can be checked where the home screen receives them. Other tests cover the gates set
 * by AlarmPrefs timestamps and PurchaseHelper, the alarms armed at boot, and
 * AccessChecker.hasDaysPassed. The expected trigger times are built from Calendar at run time,
 * because the scheduler works from the real clock.
 */
package com.km.camera3d.receivers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.os.Looper;

import com.km.camera3d.MainActivity;
import com.km.camera3d.SplashScreen;
import com.km.camera3d.utils.AccessChecker;
import com.km.camera3d.utils.AlarmPrefs;
import com.km.inapppurchase.InAppPurchaseOptionsActivityNew;
import com.km.inapppurchase.PurchaseHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class RemindersTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Shadows of the application's own managers, so posted notifications and set alarms can be
     * read back.
     */
    private final ShadowNotificationManager notifications = shadowOf(app.getSystemService(NotificationManager.class));
    private final ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));

    private Notification receive(BroadcastReceiver receiver, int id) {
        // An empty intent is enough to trigger each receiver.
        receiver.onReceive(app, new Intent());
        // Null when the receiver posted nothing under that id.
        return notifications.getNotification(id);
    }

    /** Starts the app from a notification's tap and returns the intent that reaches the home screen. */
    private Intent tap(Notification notification) {
        Intent tapped = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(SplashScreen.class.getName(), tapped.getComponent().getClassName());
        Robolectric.buildActivity(SplashScreen.class, tapped).setup();
        // Idles the main looper so a start that SplashScreen posted to it runs before the next
        // started activity is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent home = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        return home;
    }

    @Test
    public void templateReminderPostsATemplateWhoseTapReachesTheHomeScreen() {
        Notification notification = receive(new AlarmReceiver(), 102);
        Intent home = tap(notification);
        assertTrue(home.getBooleanExtra("isFromNotification", false));
        int id = home.getIntExtra("templateId", 0);
        // Only ids 1 and 2 are accepted.
        assertTrue("a SCENE_MAKER template of the asset: " + id, id == 1 || id == 2);
        // Posting must record its time, which the two-day gate reads later.
        assertTrue(AlarmPrefs.getLastDailyNotificationTime(app) > 0);
    }

    @Test
    public void offerRemindersPostTheOfferWhoseTapOpensThePaywallInOfferMode() {
        // The immediate offer posts under the same id, 202. Everything is cancelled so the next
        // lookup can only find AlarmReceiverOffer's notification.
        assertTrue(receive(new AlarmReceiverImmediateOffer(), 202) != null);
        app.getSystemService(NotificationManager.class).cancelAll();
        Notification notification = receive(new AlarmReceiverOffer(), 202);
        Intent home = tap(notification);
        assertTrue(home.getBooleanExtra("isFromOfferNotification", false));

        MainActivity main = Robolectric.buildActivity(MainActivity.class, home).setup().get();
        // Built from the tapped intent, MainActivity must open the purchase screen for a result at
        // start.
        Intent paywall = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(InAppPurchaseOptionsActivityNew.class.getName(), paywall.getComponent().getClassName());
        assertTrue(paywall.getBooleanExtra("offermode", false));
    }

    @Test
    public void noReminderBeforeItsDaysHavePassedNorForAPurchaser() {
        long now = System.currentTimeMillis();
        // 47 hours is just short of the two-day gap, and 6 days short of a week, so neither
        // reminder is due.
        AlarmPrefs.setLastDailyNotificationTime(app, now - 47 * 3600000L);
        AlarmPrefs.setLastOfferNotificationTime(app, now - 6 * 86400000L);
        assertNull(receive(new AlarmReceiver(), 102));
        assertNull(receive(new AlarmReceiverOffer(), 202));

        // −1 means never shown, which on its own would allow both reminders. The purchase flag
        // must still block all three receivers.
        AlarmPrefs.setLastDailyNotificationTime(app, -1);
        AlarmPrefs.setLastOfferNotificationTime(app, -1);
        PurchaseHelper.setPurchased(app, true);
        assertNull(receive(new AlarmReceiver(), 102));
        assertNull(receive(new AlarmReceiverOffer(), 202));
        assertNull(receive(new AlarmReceiverImmediateOffer(), 202));
        // Nothing at all may have been posted in this test.
        assertEquals(0, notifications.size());
    }

    @Test
    public void bootReArmsBothRemindersAtTheirHours() {
        new AlarmBootReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        // The daily alarm is scheduled first and the weekly one second, as the indexes below
        // assume.
        assertEquals(2, alarms.getScheduledAlarms().size());
        ShadowAlarmManager.ScheduledAlarm daily = alarms.getScheduledAlarms().get(0);
        ShadowAlarmManager.ScheduledAlarm weekly = alarms.getScheduledAlarms().get(1);
        // Never notified: tomorrow at 10:00 every 2 days, and a week from today at 11:00 every week.
        assertAt(daily.getTriggerAtMs(), 1, 10);
        assertEquals(2 * 86400000L, daily.getIntervalMs());
        assertAt(weekly.getTriggerAtMs(), 7, 11);
        assertEquals(7 * 86400000L, weekly.getIntervalMs());
    }

    @Test
    public void aRecentReminderIsNotRepeatedAtOnceButAnOverdueOneIsDueToday() {
        long now = System.currentTimeMillis();
        AlarmPrefs.setLastDailyNotificationTime(app, now - 3600000L);
        // Shown an hour ago, so the next trigger must be in the future and no more than two days
        // away.
        AlarmScheduler.scheduleDailyAlarm(app);
        long next = alarms.getNextScheduledAlarm().getTriggerAtMs();
        assertTrue(next > now && next - now <= 2 * 86400000L);

        // Three days ago is overdue, so the alarm moves to today at 10:00. The count of 1 shows
        // that rescheduling replaced the earlier alarm instead of adding one.
        AlarmPrefs.setLastDailyNotificationTime(app, now - 3 * 86400000L);
        AlarmScheduler.scheduleDailyAlarm(app);
        assertEquals(1, alarms.getScheduledAlarms().size());
        assertAt(alarms.getNextScheduledAlarm().getTriggerAtMs(), 0, 10);
    }

    @Test
    public void daysHavePassedFromTheirFullLengthOrWhenNeverShown() {
        long now = System.currentTimeMillis();
        // −1 counts as never shown, so any number of days has passed.
        assertTrue(AccessChecker.hasDaysPassed(-1, 7));
        // One second past two full days counts as passed; one minute short does not.
        assertTrue(AccessChecker.hasDaysPassed(now - 2 * 86400000L - 1000, 2));
        assertTrue(!AccessChecker.hasDaysPassed(now - 2 * 86400000L + 60000, 2));
    }

    /**
     * Builds the local time daysFromToday days ahead at the given hour, on the hour. Both values
     * are truncated to whole seconds, so differences under a second are ignored.
     */
    private static void assertAt(long time, int daysFromToday, int hour) {
        Calendar expected = Calendar.getInstance();
        expected.add(Calendar.DAY_OF_YEAR, daysFromToday);
        expected.set(Calendar.HOUR_OF_DAY, hour);
        expected.set(Calendar.MINUTE, 0);
        expected.set(Calendar.SECOND, 0);
        expected.set(Calendar.MILLISECOND, 0);
        assertEquals(expected.getTimeInMillis() / 1000, time / 1000);
    }
}
