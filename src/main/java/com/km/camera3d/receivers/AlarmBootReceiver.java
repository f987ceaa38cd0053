package com.km.camera3d.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AlarmBootReceiver extends BroadcastReceiver {

    /**
     * Alarms are cleared on reboot, so both repeating schedules are registered again here.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        // Set the alarm here.

        AlarmScheduler.scheduleDailyAlarm(context);
        AlarmScheduler.scheduleWeeklyOffer(context);

    }
}
