/*
 * Stand-in for the Google Play Billing client 3.x (a billing service that cannot be had here).
 * It answers unpaid: no purchase is owned and a launched purchase never completes. Only a
 * test may report an owned SKU, through BillingClient.reportOwnedForTest.
 */
package com.android.billingclient.api;

public final class SkuDetails {
    private final String sku;
    private final String price;

    SkuDetails(String sku, String price) {
        this.sku = sku;
        this.price = price;
    }

    public String getSku() {
        return sku;
    }

    public String getPrice() {
        return price;
    }
}
