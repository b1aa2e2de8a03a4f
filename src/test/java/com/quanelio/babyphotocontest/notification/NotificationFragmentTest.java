/*
 * Opens the notifications screen from the navigation menu and checks that the switch starts on
 * with one alarm scheduled. Each click then both stores the flag in AppPreferences and cancels or
 * re-arms a repeating alarm with a one-day interval.
 */
package com.quanelio.babyphotocontest.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.support.v7.widget.SwitchCompat;

import com.quanelio.babyphotocontest.R;
import com.quanelio.babyphotocontest.StandIn;
import com.quanelio.babyphotocontest.activity.MainActivity;
import com.quanelio.babyphotocontest.preference.AppPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class NotificationFragmentTest {

    @Test
    public void switchStoresTheFlagAndCancelsOrArmsTheDailyAlarm() {
        StandIn.server();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Selecting the menu item replaces the content with the notification screen through a
        // fragment transaction.
        activity.navigationView.getMenu().performIdentifierAction(R.id.notifications, 0);
        // Idling the main looper runs the pending transaction, without which the switch is not yet
        // in the view tree.
        shadowOf(activity.getMainLooper()).idle();
        ShadowAlarmManager alarms = shadowOf(activity.getSystemService(AlarmManager.class));
        AppPreferences preferences = new AppPreferences(activity);
        SwitchCompat notificationSwitch = activity.findViewById(R.id.notification_switch);
        assertTrue(notificationSwitch.isChecked());
        assertEquals(1, alarms.getScheduledAlarms().size());

        notificationSwitch.performClick();
        assertTrue(alarms.getScheduledAlarms().isEmpty());
        assertFalse(preferences.isNotification());

        notificationSwitch.performClick();
        // The alarm is scheduled again on re-enabling, and its repeat interval is exactly one day.
        assertEquals(AlarmManager.INTERVAL_DAY, alarms.getScheduledAlarms().get(0).interval);
        assertTrue(preferences.isNotification());
    }
}
