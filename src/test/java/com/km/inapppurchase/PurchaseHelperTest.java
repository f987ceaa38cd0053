package com.km.inapppurchase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;

import com.android.billingclient.api.BillingClient;
import com.km.camera3d.MainActivity;
import com.km.camera3d.receivers.AlarmScheduler;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class PurchaseHelperTest {

    @After
    public void forgetOwned() {
        BillingClient.clearOwnedForTest();
    }

    @Test
    public void setPurchasedCancelsTheArmedOfferAlarms() {
        Context context = RuntimeEnvironment.getApplication();
        AlarmScheduler.scheduleImmediateOffer(context);
        AlarmScheduler.scheduleDelayedOffer(context);
        ShadowAlarmManager alarms = shadowOf(context.getSystemService(AlarmManager.class));
        assertEquals(2, alarms.getScheduledAlarms().size());

        PurchaseHelper.setPurchased(context, true);

        assertTrue(PurchaseHelper.isPurchased(context));
        assertEquals(0, alarms.getScheduledAlarms().size());
    }

    @Test
    public void purchaseFlowLeavesTheAppUnpaidUnlessTheStoreOwnsTheSku() {
        Activity activity = Robolectric.buildActivity(MainActivity.class).create().get();
        final int[] updated = {-99};
        BillingClient client = BillingClient.newBuilder(activity)
                .setListener((result, purchases) -> updated[0] = result.getResponseCode()).build();

        PurchaseHelper.launchPurchaseFlow(client, activity, "threedcamera.onetime01", result -> { });
        assertEquals(BillingClient.BillingResponseCode.USER_CANCELED, updated[0]);
        assertFalse(PurchaseHelper.isPurchased(activity));

        BillingClient.reportOwnedForTest(BillingClient.SkuType.INAPP, "threedcamera.onetime01");
        PurchaseHelper.launchPurchaseFlow(client, activity, "threedcamera.onetime01", result -> { });
        assertTrue(PurchaseHelper.isPurchased(activity));
    }
}
