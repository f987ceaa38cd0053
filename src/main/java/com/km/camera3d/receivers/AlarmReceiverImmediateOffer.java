package com.km.camera3d.receivers;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.km.camera3d.utils.NotificationHelper;
import com.km.inapppurchase.PurchaseHelper;

/**
 * Fires for both the 10-minute alarm (request 301) and the 1-day alarm (request 401). There is no
 * elapsed-time check, only the purchase check.
 */
public class AlarmReceiverImmediateOffer extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {

        Log.e("check", "AlarmReceiverImmediateOffer onReceive ");

        if (PurchaseHelper.isPurchased(context))
            return;

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = NotificationHelper.buildOfferNotification(context);
        notification.flags |= Notification.FLAG_AUTO_CANCEL;

        if (notification != null)
            notificationManager.notify(202, notification);

    }
}
