package com.km.inapppurchase;

/** Told when PurchaseHelper.loadSkuDetails has stored the prices of one SKU query. */
public interface SkuDetailsLoadedListener {
    void onSkuDetailsLoaded();
}
