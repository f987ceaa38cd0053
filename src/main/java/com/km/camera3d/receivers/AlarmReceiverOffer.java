package com.km.camera3d.receivers;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.km.camera3d.utils.AccessChecker;
import com.km.camera3d.utils.AlarmPrefs;
import com.km.camera3d.utils.NotificationHelper;
import com.km.inapppurchase.PurchaseHelper;

import java.util.Calendar;

/**
 * Handles the weekly repeating alarm (request code 201).
 */
public class AlarmReceiverOffer extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {

        // Does nothing unless 7 days have passed since the last recorded offer. Purchasers never
        // get it.
        if ((!AccessChecker.hasDaysPassed(AlarmPrefs.getLastOfferNotificationTime(context), 7)) || PurchaseHelper.isPurchased(context))
            return;

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = NotificationHelper.buildOfferNotification(context);

        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.DAY_OF_YEAR, calendar.get(Calendar.DAY_OF_YEAR));
        // Stores 11:00 today, matching the hour scheduleWeeklyOffer uses, so the 7-day check
        // counts from that hour.
        calendar.set(Calendar.HOUR_OF_DAY, 11);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);

        AlarmPrefs.setLastOfferNotificationTime(context, calendar.getTimeInMillis());

        notification.flags |= Notification.FLAG_AUTO_CANCEL;

        if (notification != null)
            notificationManager.notify(202, notification);

    }
}
