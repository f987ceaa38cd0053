package com.km.camera3d.utils;

import android.content.Context;

public class AccessChecker {

    /** True when at least the given days have passed since the time; a time of -1 (never) counts as passed. */
    public static boolean hasDaysPassed(long since, int days) {
        return since == -1 || System.currentTimeMillis() - since >= days * 86400000L;
    }

    /** Free use of a paid feature: true while a rewarded video's time (launch_prefs "rewardvideo") runs. */
    public static boolean hasAccess(Context context) {
        return context.getSharedPreferences("launch_prefs", Context.MODE_PRIVATE).getLong("rewardvideo", 0) > System.currentTimeMillis();
    }
}
