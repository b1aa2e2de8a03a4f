package com.quanelio.babyphotocontest.alarmreceiver;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import java.util.Calendar;

public class AlarmScheduler {
        public Context context;
        public AlarmScheduler(Context context) {
            this.context = context;
        }

    /**
     * Builds the next time the clock reads hour:min on a 12-hour clock. Any text other than "am"
     * counts as PM. Example: (8, 0, "am") at 09:30 gives 08:00 tomorrow.
     */
    public Calendar computeAlarmTime(int hour, int min, String amPm) {
        Calendar calendar = Calendar.getInstance();

        //Here, remember that AM_PM is 0 for AM and 1 for PM and HOUR follows 12 hour format
        if (hour == 12) {
            calendar.set(Calendar.HOUR, 0);         //you need to set it 0
        }
        else {
            calendar.set(Calendar.HOUR, hour);
        }

        calendar.set(Calendar.MINUTE, min);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);

        if (amPm.equalsIgnoreCase("am")) {
            calendar.set(Calendar.AM_PM, Calendar.AM);
        }
        else {
            calendar.set(Calendar.AM_PM, Calendar.PM);
        }

        //compare current time and time that are set, if current time > our set time, then we add 1 day on it
        if (System.currentTimeMillis() > calendar.getTimeInMillis())
            calendar.setTimeInMillis(calendar.getTimeInMillis() + AlarmManager.INTERVAL_DAY);    //this add 1 day to the calendar

        return calendar;
    }

    /**
     * The intent and request code must match the ones used in scheduleDaily, or cancel finds no
     * matching PendingIntent. Only scheduleDaily's id 1 is ever armed.
     */
    public void cancelAlarm(int alarmId) {
        Intent intent = new Intent(context, AlarmReceiver.class);
        intent.putExtra("ID", String.valueOf(alarmId));
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, alarmId, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(pendingIntent);     //this method cancel alarm as we give the PendingIntent
    }

    public void scheduleDaily(Calendar calendar) {
        Intent intent = new Intent(context, AlarmReceiver.class);
        // The fixed id 1 makes each call replace the previous daily alarm, not add another one.
        intent.putExtra("ID", String.valueOf(1));

        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 1, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        //pass intent info to alarm, in case of broadcast, we give context, id, intent and flag
        //set the alarm based on the calendar param
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // RTC_WAKEUP wakes the device at the wall-clock time, then the alarm repeats every 24
        // hours from that first trigger.
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), AlarmManager.INTERVAL_DAY, pendingIntent);
    }
}
