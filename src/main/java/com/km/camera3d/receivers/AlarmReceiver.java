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
 * Handles the repeating daily alarm (request code 101).
 */
public class AlarmReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {

        // Shows nothing until 2 days have passed since the last recorded daily notification.
        // Purchasers never get it.
        if ((!AccessChecker.hasDaysPassed(AlarmPrefs.getLastDailyNotificationTime(context), 2)) || PurchaseHelper.isPurchased(context))
            return;

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = NotificationHelper.buildTemplateNotification(context);

        if (notification != null) {
            Calendar calendar = Calendar.getInstance();
            // Records 10:00 today, not the exact firing moment, so the 2-day check always counts
            // from the scheduled hour.
            calendar.set(Calendar.DAY_OF_YEAR, calendar.get(Calendar.DAY_OF_YEAR));
            calendar.set(Calendar.HOUR_OF_DAY, 10);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 0);
            AlarmPrefs.setLastDailyNotificationTime(context, calendar.getTimeInMillis());
            // The notification dismisses itself when tapped.
            notification.flags |= Notification.FLAG_AUTO_CANCEL;
            if (notification != null)
                notificationManager.notify(102, notification);
        }

    }
}
