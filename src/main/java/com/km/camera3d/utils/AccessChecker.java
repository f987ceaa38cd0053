package com.km.camera3d.utils;

import android.content.Context;

import com.km.inapppurchase.PurchaseHelper;

public class AccessChecker {

    /** True when at least the given days have passed since the time; a time of -1 (never) counts as passed. */
    public static boolean hasDaysPassed(long since, int days) {
        return since == -1 || System.currentTimeMillis() - since >= days * 86400000L;
    }

    /** Use of a paid feature: bought, or inside a rewarded video's free time. */
    public static boolean hasAccess(Context context) {
        return PurchaseHelper.isUnlocked(context);
    }
}
