package com.km.camera3d.receivers;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.km.camera3d.utils.AccessChecker;
import com.km.camera3d.utils.AlarmPrefs;

import java.util.Calendar;

/**
 * Request codes used here: 101 daily, 201 weekly, 301 immediate, 401 delayed. A cancel only
 * matches when its request code and intent equal the ones used to schedule.
 */
public class AlarmScheduler {

    /**
     * The stored scheduled flag stays set, so a later scheduleImmediateOffer call returns without
     * arming anything.
     */
    public static void cancelImmediateOffer(final Context context) {
        if (AlarmPrefs.isImmediateOfferScheduled(context)) {

            Intent i = new Intent(context, AlarmReceiverImmediateOffer.class);

            PendingIntent alarmIntent = PendingIntent.getBroadcast(context, 301, i, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            i.setAction("INTENT_ACTION_IMMEDIATE_OFFER");
            AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            manager.cancel(alarmIntent);
        }
    }

    /**
     * Must use the same action and request code 401 as scheduleDelayedOffer. The flag is left set
     * afterwards.
     */
    public static void cancelDelayedOffer(final Context context) {
        if (AlarmPrefs.isDelayedOfferScheduled(context)) {

            Intent intent = new Intent(context, AlarmReceiverImmediateOffer.class);
            intent.setAction("INTENT_ACTION_IMMEDIATE_OFFER");
            PendingIntent alarmIntent = PendingIntent.getBroadcast(context, 401, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

            AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            manager.cancel(alarmIntent);
        }
    }

    public static void scheduleDailyAlarm(final Context context) {

        Calendar calendar = Calendar.getInstance();

        // -1 means no daily notification has been recorded yet, so the first alarm is tomorrow at
        // 10:00. Calendar is lenient, so day 365 + 1 rolls over to January 1.
        if (AlarmPrefs.getLastDailyNotificationTime(context) == -1) {

            // first time alarm schedule

            calendar.set(Calendar.DAY_OF_YEAR, calendar.get(Calendar.DAY_OF_YEAR) + 1);

        } else {

            // Past 10:00 and inside the 2-day window, so move to 10:00 two days out. Otherwise the
            // time is 10:00 today, and if that has already passed the alarm fires at once.
            if (calendar.get(Calendar.HOUR_OF_DAY) >= 10 && (!AccessChecker.hasDaysPassed(AlarmPrefs.getLastDailyNotificationTime(context), 2))) {
                calendar.set(Calendar.DAY_OF_YEAR, calendar.get(Calendar.DAY_OF_YEAR) + 2);
            }

        }

        calendar.set(Calendar.HOUR_OF_DAY, 10);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);

        Intent intent = new Intent(context, AlarmReceiver.class);

        PendingIntent alarmIntent = PendingIntent.getBroadcast(context, 101, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // Clears any earlier registration so only one repeating alarm exists.
        manager.cancel(alarmIntent);
        // 172800000 ms = 2 × 24 × 3600 × 1000, which is two days.
        manager.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), 172800000L, alarmIntent);


    }

    public static void scheduleWeeklyOffer(final Context context) {

        Calendar calendar = Calendar.getInstance();


        // -1 means no offer has been recorded, so the first offer comes a week from today at
        // 11:00.
        if (AlarmPrefs.getLastOfferNotificationTime(context) == -1) {

            // first time alarm schedule
            calendar.set(Calendar.DAY_OF_YEAR, calendar.get(Calendar.DAY_OF_YEAR) + 7);

        } else {

            if (calendar.get(Calendar.HOUR_OF_DAY) >= 11 && (!AccessChecker.hasDaysPassed(AlarmPrefs.getLastOfferNotificationTime(context), 7))) {
                calendar.set(Calendar.DAY_OF_YEAR, calendar.get(Calendar.DAY_OF_YEAR) + 7);
            }

        }

        calendar.set(Calendar.HOUR_OF_DAY, 11);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);

        Intent intent = new Intent(context, AlarmReceiverOffer.class);
        intent.setAction("INTENT_ACTION_WEEKLY_OFFER");
        PendingIntent alarmIntent = PendingIntent.getBroadcast(context, 201, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        manager.cancel(alarmIntent);
        // 604800000 ms = 7 × 86400000, which is one week.
        manager.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), 604800000L, alarmIntent);

    }

    public static void scheduleImmediateOffer(final Context context) {
        if (!AlarmPrefs.isImmediateOfferScheduled(context)) {

            // The flag is set before arming, so repeat calls do nothing while it stays true.
            AlarmPrefs.setImmediateOfferScheduled(context, true);

            Calendar calendar = Calendar.getInstance();
            Intent i = new Intent(context, AlarmReceiverImmediateOffer.class);

            PendingIntent alarmIntent = PendingIntent.getBroadcast(context, 301, i, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            i.setAction("INTENT_ACTION_IMMEDIATE_OFFER");

            AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            manager.cancel(alarmIntent);

            long futureInMillis = calendar.getTimeInMillis();

            // fires ten minutes from now
            manager.set(AlarmManager.RTC_WAKEUP, (futureInMillis + 600000L), alarmIntent);

        }
    }

    public static void scheduleDelayedOffer(final Context context) {
        if (!AlarmPrefs.isDelayedOfferScheduled(context)) {

            // Same one-shot guard as the immediate offer, with its own flag and request code 401.
            AlarmPrefs.setDelayedOfferScheduled(context, true);

            Calendar calendar = Calendar.getInstance();
            Intent intent = new Intent(context, AlarmReceiverImmediateOffer.class);
            intent.setAction("INTENT_ACTION_IMMEDIATE_OFFER");
            PendingIntent alarmIntent = PendingIntent.getBroadcast(context, 401, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            manager.cancel(alarmIntent);
            long futureInMillis = calendar.getTimeInMillis();

            // fires one day from now
            manager.set(AlarmManager.RTC_WAKEUP, futureInMillis + AlarmManager.INTERVAL_DAY, alarmIntent);

        }
    }

}
