/*
 * Follows an offer from the home screen through the paywall and back into the purchase check.
 * MainActivity, opened from an offer notification with a launch count of 4, starts the paywall for
 * a result; the test builds the paywall from that same intent, picks the lifetime row and feeds
 * the result back to the home screen twice, first with nothing owned and then after reporting the
 * SKU as owned. Owned purchases live in a static map in BillingClient, so they are cleared after
 * each test.
 */
package com.km.inapppurchase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Intent;
import android.os.Looper;

import com.android.billingclient.api.BillingClient;
import com.km.camera3d.MainActivity;
import com.km.camera3d.R;
import com.km.camera3d.receivers.AlarmScheduler;
import com.km.camera3d.utils.AlarmPrefs;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager;

import stubs.PurchaseReportServer;

@RunWith(ApacheHttpTestRunner.class)
public class PurchaseHelperTest {

    @After
    public void forgetOwned() {
        // Without this, a SKU reported as owned here would stay owned for every later test in the
        // same process.
        BillingClient.clearOwnedForTest();
    }

    @Test
    public void theOfferChosenFromTheHomeScreenIsBoughtOnlyWhenTheStoreOwnsIt() throws Exception {
        PurchaseReportServer.start();
        // This launch count is what MainActivity takes as userLevel and what the purchase report
        // later carries as launchNumber 4.
        AlarmPrefs.setLaunchCount(org.robolectric.RuntimeEnvironment.getApplication(), 4);
        MainActivity home = Robolectric.buildActivity(MainActivity.class,
                new Intent().putExtra("isFromOfferNotification", true)).setup().get();
        assertEquals(4, MainActivity.userLevel);
        Intent paywallIntent = shadowOf(home).getNextStartedActivityForResult().intent;
        InAppPurchaseOptionsActivityNew paywall = Robolectric.buildActivity(InAppPurchaseOptionsActivityNew.class, paywallIntent).setup().get();
        paywall.findViewById(R.id.rl_lifetime_purchase).performClick();
        paywall.onClickSelectUpgrade(null);
        Intent choice = shadowOf(paywall).getResultIntent();
        assertEquals("threedcamera.onetime02", choice.getStringExtra("purcaseType"));

        // The stand-in store ends the launched purchase unbought: the app stays unpaid.
        shadowOf(home).receiveResult(paywallIntent, Activity.RESULT_OK, choice);
        // BillingClient.launchBillingFlow answers USER_CANCELED with a null purchase list, so
        // nothing marks the app as purchased.
        assertFalse(PurchaseHelper.isPurchased(home));

        // Owned (a test's own report): the flag is set, the offer alarms go and the purchase is reported.
        AlarmScheduler.scheduleImmediateOffer(home);
        AlarmScheduler.scheduleDelayedOffer(home);
        ShadowAlarmManager alarms = shadowOf(home.getSystemService(AlarmManager.class));
        // Both offer alarms are scheduled first so the owned path can be seen to cancel them: two
        // before, none after.
        assertEquals(2, alarms.getScheduledAlarms().size());
        // INAPP must match the one-time SKU's type, because queryPurchases looks owned purchases
        // up by type; reported under SUBS, it would not be found.
        BillingClient.reportOwnedForTest(BillingClient.SkuType.INAPP, "threedcamera.onetime02");
        shadowOf(home).receiveResult(paywallIntent, Activity.RESULT_OK, choice);
        assertTrue(PurchaseHelper.isPurchased(home));
        assertEquals(0, alarms.getScheduledAlarms().size());
        // The report arrives off the main thread, so the loop waits up to 200 rounds of 50 ms,
        // about 10 seconds, idling the main looper each round so posted callbacks run, and stops
        // once lastReport is set.
        for (int i = 0; i < 200 && PurchaseReportServer.lastReport == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Using the report as the failure message prints what was actually sent when the launch
        // number is missing.
        assertTrue(PurchaseReportServer.lastReport, PurchaseReportServer.lastReport.contains("\"launchNumber\":4"));
        assertTrue(PurchaseReportServer.lastReport.contains("SUCCESS"));
    }
}
