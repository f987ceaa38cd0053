/*
 * Drives the upgrade screen under Robolectric, opening it with or without offer mode and checking
 * what each choice hands back to its caller and when the close button appears. open builds the
 * activity through its full lifecycle with the mode as an intent extra; choose then clicks a row,
 * presses continue and reads the SKU from the result intent. Each call to choose opens a new
 * activity, so one pick never carries into the next.
 */
package com.km.inapppurchase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.km.camera3d.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class InAppPurchaseOptionsActivityNewTest {

    /**
     * setup() runs create, start and resume, so the rows, prices and countdown are in place when
     * this returns.
     */
    private InAppPurchaseOptionsActivityNew open(boolean offerMode) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), InAppPurchaseOptionsActivityNew.class);
        // The mode changes which SKU a row hands back: the lifetime row gives onetime01 without
        // the flag and onetime02 with it.
        intent.putExtra("offermode", offerMode);
        return Robolectric.buildActivity(InAppPurchaseOptionsActivityNew.class, intent).setup().get();
    }

    /** Picks the row (null: the one checked at the start), continues and returns the SKU handed back. */
    private String choose(boolean offerMode, Integer row) {
        InAppPurchaseOptionsActivityNew paywall = open(offerMode);
        if (row != null) {
            paywall.findViewById(row).performClick();
        }
        paywall.onClickSelectUpgrade(null);
        ShadowActivity shadow = shadowOf(paywall);
        // Asserting RESULT_OK here makes every choose call also check that continuing was accepted
        // rather than cancelled.
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        return shadow.getResultIntent().getStringExtra("purcaseType");
    }

    @Test
    public void returnsTheSkuOfEachChoiceInEachMode() {
        assertEquals("threedcamera.subscription.weekly11", choose(false, null));
        assertEquals("threedcamera.onetime01", choose(false, R.id.rl_lifetime_purchase));
        assertEquals("threedcamera.subscription.weekly02", choose(true, null));
        assertEquals("threedcamera.onetime02", choose(true, R.id.rl_lifetime_purchase));
        // Clicking the free-trial row gives the same weekly11 SKU as the untouched screen, which
        // shows it is the row checked at the start.
        assertEquals("threedcamera.subscription.weekly11", choose(false, R.id.rl_free_trial));

        InAppPurchaseOptionsActivityNew paywall = open(false);
        // Restore sets its result at once, with no continue step, and hands back the restore
        // marker in place of a SKU.
        paywall.findViewById(R.id.txtRestore).performClick();
        assertEquals("threedcamera.restore", shadowOf(paywall).getResultIntent().getStringExtra("purcaseType"));
    }

    @Test
    public void showsThePricesAndOffersTheCloseButtonAfterTheCountdown() {
        InAppPurchaseOptionsActivityNew paywall = open(true);
        // The prices come from BillingClient.querySkuDetailsAsync, which answers $1.99 for
        // subscription SKUs and $9.99 for one-time ones.
        assertTrue(((TextView) paywall.findViewById(R.id.txt_free_trail)).getText().toString().contains("$1.99"));
        assertTrue(((TextView) paywall.findViewById(R.id.txt_one_time)).getText().toString().contains("$9.99"));
        assertTrue(paywall.getSharedPreferences("launch_prefs", 0).contains("offer_shown_time"));
        View close = paywall.findViewById(R.id.image_view_close);
        TextView counter = paywall.findViewById(R.id.text_view_counter);
        assertEquals(View.INVISIBLE, close.getVisibility());
        assertEquals("3", counter.getText().toString());

        // Robolectric's main looper runs on fake time: two seconds take the counter from 3 through
        // 2 to 1, with the close button still hidden.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("1", counter.getText().toString());
        assertEquals(View.INVISIBLE, close.getVisibility());
        // The third second ends the countdown, so the counter is removed and the close button
        // shows.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.VISIBLE, close.getVisibility());
        assertEquals(View.GONE, counter.getVisibility());
        close.performClick();
        assertTrue(paywall.isFinishing());
        // Closing cancels, so the caller receives no choice.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(paywall).getResultCode());
    }
}
