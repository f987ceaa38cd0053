/*
 * Stand-in for the Google Play Billing client 3.x (a billing service that cannot be had here).
 * It answers unpaid: no purchase is owned and a launched purchase never completes. Only a
 * test may report an owned SKU, through BillingClient.reportOwnedForTest.
 */
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesUpdatedListener {
    void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases);
}
