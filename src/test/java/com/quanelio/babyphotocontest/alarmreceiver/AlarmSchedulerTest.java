/*
 * Robolectric tests for the daily reminder. A boot broadcast must arm a daily RTC_WAKEUP alarm at
 * 8:00, and firing that alarm must post notification 1, which opens the upload screen.
 * computeAlarmTime must turn a 12-hour clock time into its next occurrence. next() computes the
 * expected trigger time that both tests compare against.
 */
package com.quanelio.babyphotocontest.alarmreceiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;

import com.quanelio.babyphotocontest.activity.UploadPictureActivity;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class AlarmSchedulerTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** The next time the clock reads the time of day of clock, today or tomorrow. */
    private static long next(Calendar clock) {
        // Takes today's date with the hour and minute of clock, seconds and milliseconds zeroed.
        // For example, at 09:30 the 8:00 of today has passed, so 8:00 tomorrow is returned.
        Calendar next = Calendar.getInstance();
        next.set(Calendar.HOUR_OF_DAY, clock.get(Calendar.HOUR_OF_DAY));
        next.set(Calendar.MINUTE, clock.get(Calendar.MINUTE));
        next.set(Calendar.SECOND, 0);
        next.set(Calendar.MILLISECOND, 0);
        // The comparison is strict, so a time equal to now stays today.
        if (next.getTimeInMillis() < System.currentTimeMillis()) {
            next.add(Calendar.DATE, 1);
        }
        return next.getTimeInMillis();
    }

    @Test
    public void afterRebootTheDailyAlarmIsArmedAndPostsTheReminder() {
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // Idling the main looper lets the boot receiver run before the alarm manager is read.
        shadowOf(app.getMainLooper()).idle();
        ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
        // peekNextScheduledAlarm returns the earliest pending alarm without removing it, so the
        // same alarm can be fired below.
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        Calendar eight = Calendar.getInstance();
        eight.set(Calendar.HOUR_OF_DAY, 8);
        eight.set(Calendar.MINUTE, 0);
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
        assertEquals(next(eight), alarm.triggerAtTime);
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.interval);
        assertEquals("1", shadowOf(alarm.operation).getSavedIntent().getStringExtra("ID"));

        alarms.fireAlarm(alarm);
        shadowOf(app.getMainLooper()).idle();
        Notification reminder = shadowOf(app.getSystemService(NotificationManager.class)).getNotification(1);
        // The content intent may hold a stack of intents. The last one is the screen that opens on
        // top.
        Intent[] opens = shadowOf(reminder.contentIntent).getSavedIntents();
        Intent upload = opens[opens.length - 1];
        assertEquals(UploadPictureActivity.class.getName(), upload.getComponent().getClassName());
        assertTrue(upload.getBooleanExtra("from_notification", false));
    }

    @Test
    public void computeAlarmTimeRollsToTomorrowAndReadsTwelveAmAsMidnight() {
        AlarmScheduler scheduler = new AlarmScheduler(app);
        Calendar hourAgo = Calendar.getInstance();
        hourAgo.add(Calendar.HOUR_OF_DAY, -1);
        // Calendar.HOUR reads 0 at twelve o'clock, and the method takes a 12-hour clock, so 0
        // becomes 12. For example, 00:40 is passed as 12, 40, "am".
        int hour = hourAgo.get(Calendar.HOUR) == 0 ? 12 : hourAgo.get(Calendar.HOUR);
        String period = hourAgo.get(Calendar.AM_PM) == Calendar.AM ? "am" : "pm";
        // An hour ago has always passed today, so the result must roll over to tomorrow.
        Calendar passed = scheduler.computeAlarmTime(hour, hourAgo.get(Calendar.MINUTE), period);
        assertEquals(next(hourAgo), passed.getTimeInMillis());
        // The expected gap is about 23 hours, less the truncated seconds. 22 hours leaves a
        // margin.
        assertTrue(passed.getTimeInMillis() > System.currentTimeMillis() + 22 * AlarmManager.INTERVAL_HOUR);

        Calendar midnight = Calendar.getInstance();
        midnight.set(Calendar.HOUR_OF_DAY, 0);
        midnight.set(Calendar.MINUTE, 0);
        // "12 am" must mean 0:00.
        assertEquals(next(midnight), scheduler.computeAlarmTime(12, 0, "am").getTimeInMillis());
    }
}
