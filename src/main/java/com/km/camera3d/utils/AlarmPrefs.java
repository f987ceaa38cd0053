/*
 * Static accessors that each read or write one value in a single private preferences file, with
 * every public getter and setter tied to a fixed key through the four typed helpers or a direct
 * edit. Every write goes through commit(), so the value is on disk when the call returns and a
 * later read sees it; the cost is a synchronous disk write on the calling thread. Defaults differ
 * by key: times read -1, flags read false except the first-run flag, which reads true, and counts
 * read 0.
 */
package com.km.camera3d.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The reminder, launch and tier settings, kept in the "launch_prefs" preferences. A last
 * notification time of -1 means none has been shown yet.
 */
public class AlarmPrefs {

    /**
     * Looked up on every call rather than cached; the framework hands back the same instance for
     * the same name within a process, so all helpers share its in-memory values.
     */
    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("launch_prefs", Context.MODE_PRIVATE);
    }

    private static long getLong(Context context, String key, long def) {
        return prefs(context).getLong(key, def);
    }

    private static void putLong(Context context, String key, long value) {
        prefs(context).edit().putLong(key, value).commit();
    }

    private static boolean getBoolean(Context context, String key, boolean def) {
        return prefs(context).getBoolean(key, def);
    }

    private static void putBoolean(Context context, String key, boolean value) {
        prefs(context).edit().putBoolean(key, value).commit();
    }

    /**
     * The -1 default is the "never" value that AccessChecker.hasDaysPassed counts as passed, so
     * with nothing stored the wait reads as already over.
     */
    public static long getLastDailyNotificationTime(Context context) {
        return getLong(context, "last_daily_notification", -1L);
    }

    public static void setLastDailyNotificationTime(Context context, long time) {
        putLong(context, "last_daily_notification", time);
    }

    public static long getLastOfferNotificationTime(Context context) {
        return getLong(context, "last_offer_notification", -1L);
    }

    public static void setLastOfferNotificationTime(Context context, long time) {
        putLong(context, "last_offer_notification", time);
    }

    public static boolean isImmediateOfferScheduled(Context context) {
        return getBoolean(context, "immediate_offer_scheduled", false);
    }

    public static void setImmediateOfferScheduled(Context context, boolean scheduled) {
        putBoolean(context, "immediate_offer_scheduled", scheduled);
    }

    public static boolean isDelayedOfferScheduled(Context context) {
        return getBoolean(context, "delayed_offer_scheduled", false);
    }

    public static void setDelayedOfferScheduled(Context context, boolean scheduled) {
        putBoolean(context, "delayed_offer_scheduled", scheduled);
    }

    public static void setDelayedOfferEnabled(Context context, boolean enabled) {
        putBoolean(context, "delayed_offer_enabled", enabled);
    }

    public static void setWeeklyOfferEnabled(Context context, boolean enabled) {
        putBoolean(context, "weekly_offer_enabled", enabled);
    }

    /** Records when the offer paywall was last shown. */
    public static void onOfferShown(Context context) {
        // Wall-clock milliseconds, the same clock hasDaysPassed compares against.
        putLong(context, "offer_shown_time", System.currentTimeMillis());
    }

    /** A null tier (no answer from the server) clears it, so it is asked for again. */
    public static void saveTier(Context context, String tier) {
        prefs(context).edit().putString("tier", tier).commit();
    }

    /** Never null: "" until the server has given a tier. */
    public static String getTier(Context context) {
        return prefs(context).getString("tier", "");
    }

    public static String getUserTier(Context context) {
        return getTier(context);
    }

    public static int getLaunchCount(Context context) {
        return prefs(context).getInt("launch_count", 0);
    }

    public static void setLaunchCount(Context context, int count) {
        prefs(context).edit().putInt("launch_count", count).commit();
    }

    public static boolean isAlarmScheduled(Context context) {
        return getBoolean(context, "alarm_scheduled", false);
    }

    public static void setAlarmScheduled(Context context, boolean scheduled) {
        putBoolean(context, "alarm_scheduled", scheduled);
    }

    public static boolean isFirstRunPending(Context context) {
        // Defaults to true, so a fresh install reads as pending until setFirstRunPending(false) is
        // stored.
        return getBoolean(context, "first_run_pending", true);
    }

    public static void setFirstRunPending(Context context, boolean pending) {
        putBoolean(context, "first_run_pending", pending);
    }

    /** Counts the images picked from the gallery; getAdCount returns the count. */
    public static void recordImagePicked(Context context) {
        // Reads the current count and writes it back plus one in a new edit: from nothing stored
        // the first pick stores 1, the next 2.
        prefs(context).edit().putInt("ad_count", getAdCount(context) + 1).commit();
    }

    public static int getAdCount(Context context) {
        return prefs(context).getInt("ad_count", 0);
    }
}
