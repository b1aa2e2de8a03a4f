/*
 * Lets the user turn a daily reminder on or off with one switch, and keeps the stored flag, the
 * scheduled alarm and the switch in step. onCreate creates the preference, analytics and alarm
 * helpers. onCreateView inflates the layout, binds the switch and logs the screen.
 * onViewCreated copies the stored flag onto the switch, reschedules or cancels the alarm, and
 * only then attaches the change listener. onResume updates the host MainActivity's title and menu.
 */
package com.quanelio.babyphotocontest.notification;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import com.quanelio.babyphotocontest.R;
import com.quanelio.babyphotocontest.activity.MainActivity;
import com.quanelio.babyphotocontest.alarmreceiver.AlarmScheduler;
import com.quanelio.babyphotocontest.analytics.AnalyticsTracker;
import com.quanelio.babyphotocontest.application.GlobalApplication;
import com.quanelio.babyphotocontest.preference.AppPreferences;
import com.quanelio.babyphotocontest.session.SessionManager;

public class NotificationFragment extends Fragment {

    ///--Other variable
    private AppPreferences preferences;
    private AnalyticsTracker analytics;
    /**
     * The alarm arguments 8, 0, "am" and the cancel id 1 appear both in the restore step and in
     * the listener, so any change must be made in both places.
     */
    private AlarmScheduler alarmScheduler;

    ///--Widgets
    private SwitchCompat notificationSwitch;

    ///--Lifecycle Methods
    // Inflates the layout and logs the screen view
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_notifications, container, false);
        bindViews(rootView);
        clearSessionUnlessAdsRemoved();
        // analytics is only created in onCreate(Bundle), so that method must have run before this one or
        // this line throws NullPointerException.
        analytics.logScreen(getActivity(), "Notification_Settings_Screen");
        return rootView;
    }

    // Creates the helpers used by the screen
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        preferences = new AppPreferences(getContext());
        analytics = new AnalyticsTracker(getContext());
        alarmScheduler = new AlarmScheduler(getContext());
    }

    // Restores the switch state and reacts to changes
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // isNotification defaults to true, so on a first visit the switch shows on and the alarm
        // is scheduled. While the flag stays on, the alarm is scheduled again every time the view
        // is created.
        if (preferences.isNotification()) {
            notificationSwitch.setChecked(true);
            alarmScheduler.scheduleDaily(alarmScheduler.computeAlarmTime(8, 0, "am"));
        } else {
            notificationSwitch.setChecked(false);
            alarmScheduler.cancelAlarm(1);
        }
        // The listener is attached after setChecked, so restoring the stored state does not fire
        // it and log a switch event the user never made.
        notificationSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (isChecked) {
                    analytics.logEvent("Notification_Switch", "Notification_On");
                    alarmScheduler.scheduleDaily(alarmScheduler.computeAlarmTime(8, 0, "am"));
                    preferences.setNotification(true);
                } else {
                    analytics.logEvent("Notification_Switch", "Notification_Off");
                    alarmScheduler.cancelAlarm(1);
                    preferences.setNotification(false);
                }
            }
        });
    }

    // Sets the toolbar title and marks the navigation item
    @Override
    public void onResume() {
        super.onResume();
        ((MainActivity) getActivity()).getSupportActionBar().setTitle(getString(R.string.notifications));
        ((MainActivity) getActivity()).navigationView.getMenu().getItem(3).setChecked(true);
        ((MainActivity) getActivity()).getSupportActionBar().show();
    }

    private void bindViews(View rootView) {
        notificationSwitch = (SwitchCompat) rootView.findViewById(R.id.notification_switch);
    }

    private void clearSessionUnlessAdsRemoved() {
        // Clears the SessionManager session only when the application-wide adsRemoved flag is
        // false.
        if (!((GlobalApplication) getActivity().getApplication()).adsRemoved) {
            SessionManager.getInstance(getContext()).clearSession();
        }
    }
}
