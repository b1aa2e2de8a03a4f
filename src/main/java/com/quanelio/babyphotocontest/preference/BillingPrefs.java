/*
 * Stores one purchase flag in its own SharedPreferences file, BillingPref, kept apart from the
 * app's other preferences, so clearing one file leaves the other intact.
 */
package com.quanelio.babyphotocontest.preference;

import android.content.Context;
import android.content.SharedPreferences;

public class BillingPrefs {
    //================================| Billing preferences |=================================//
    Context context;

    // SharedPreferences
    SharedPreferences prefs;
    SharedPreferences.Editor editor;
    // int private mode
    int privateMode = Context.MODE_PRIVATE;

    /**
     * Opens the file in Context.MODE_PRIVATE and keeps one editor for all later writes.
     */
    public BillingPrefs(Context context) {
        this.context = context;
        prefs = this.context.getSharedPreferences("BillingPref", privateMode);
        editor = prefs.edit();
    }

    /*store purchase status*/
    public void setPurchased(boolean purchased) {
        editor.putBoolean("purchased", purchased);
        editor.commit();
    }

    ///--Getter Methods
    public boolean isPurchased() {
        // Reports false until setPurchased has committed a value.
        return prefs.getBoolean("purchased", false);
    }
}
