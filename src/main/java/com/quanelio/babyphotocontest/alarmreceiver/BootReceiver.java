/*
 * On any broadcast it receives, it computes the next 8:00 AM, today or tomorrow if that time has
 * passed, and sets the daily repeating alarm for it.
 */
package com.quanelio.babyphotocontest.alarmreceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.Calendar;

public class BootReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        AlarmScheduler scheduler = new AlarmScheduler(context);

        Calendar calendar = scheduler.computeAlarmTime(8, 0, "am");
        scheduler.scheduleDaily(calendar);
    }
}
