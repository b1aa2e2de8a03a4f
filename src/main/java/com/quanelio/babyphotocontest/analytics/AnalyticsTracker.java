/*
 * Thin wrapper over the Firebase Analytics instance for a context, recording screen views and
 * named events.
 */
package com.quanelio.babyphotocontest.analytics;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

public class AnalyticsTracker {
    //Firebase
    FirebaseAnalytics firebase;

    public AnalyticsTracker(Context context) {
        firebase = FirebaseAnalytics.getInstance(context);
    }

    public void logScreen(Activity activity, String screenName) {
        firebase.setCurrentScreen(activity, screenName, null);
    }

    public void logEvent(String event, String value) {
        Bundle params = new Bundle();
        // Each event carries its single value under the fixed parameter key "value".
        params.putString("value", value);

        firebase.logEvent(event, params);
    }
}
