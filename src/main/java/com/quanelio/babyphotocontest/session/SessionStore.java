package com.quanelio.babyphotocontest.session;

import android.content.Context;
import android.content.SharedPreferences;

import com.quanelio.babyphotocontest.listener.Callback;

/**
 * Keeps the session state in its own preferences file, apart from AppPreferences' file, and tells
 * its callback each time a change is stored.
 */
public class SessionStore {
    private final SharedPreferences prefs;
    private Callback callback;

    public SessionStore(Context context) {
        prefs = context.getSharedPreferences("SessionPref", Context.MODE_PRIVATE);
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public void setLoggedIn(boolean loggedIn) {
        store(prefs.edit().putBoolean("logged_in", loggedIn));
    }

    public void clear() {
        store(prefs.edit().clear());
    }

    private void store(SharedPreferences.Editor editor) {
        if (editor.commit() && callback != null) {
            callback.onComplete();
        }
    }
}
