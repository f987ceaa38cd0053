/*
 * Stand-in for the Google Play Billing client 3.x (a billing service that cannot be had here).
 * It answers unpaid: no purchase is owned and a launched purchase never completes. Only a
 * test may report an owned SKU, through BillingClient.reportOwnedForTest.
 */
package com.android.billingclient.api;

public final class BillingResult {
    private final int responseCode;
    private final String debugMessage;

    BillingResult(int responseCode, String debugMessage) {
        this.responseCode = responseCode;
        this.debugMessage = debugMessage;
    }

    public int getResponseCode() {
        return responseCode;
    }

    public String getDebugMessage() {
        return debugMessage;
    }
}
