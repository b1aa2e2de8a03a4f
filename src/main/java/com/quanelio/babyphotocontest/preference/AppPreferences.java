/*
 * Wraps the baby_photo_contest_preference SharedPreferences file with a setter and getter per key
 * for login, profile, feedback, ads, notification and winner picture values. The constructor opens
 * the file and keeps a single editor. Every setter writes one key and commits at once, so the
 * value is stored before the setter returns. The getters read back through the same preferences
 * object, each with a fixed default.
 */
package com.quanelio.babyphotocontest.preference;

import android.content.Context;
import android.content.SharedPreferences;

public class AppPreferences {
    ///--Other variables
    private SharedPreferences.Editor editor;
    private SharedPreferences prefs;
    private Context context;
    private int privateMode = Context.MODE_PRIVATE;

    ///--Constructor
    public AppPreferences(Context context) {
        this.context = context;
        // The file is private to this app.
        prefs = this.context.getSharedPreferences("baby_photo_contest_preference", privateMode);
        editor = prefs.edit();
    }

    ///--Setter Methods
    public void setCheckRemoveAds(Boolean value) {
        editor.putBoolean("check_remove_ads", value);
        // commit() writes synchronously on the calling thread, and its boolean result is ignored,
        // so a failed write goes unreported. Every setter follows this pattern.
        editor.commit();
    }

    public void setUserLoginId(String value) {
        editor.putString("user_login_id", value);
        editor.commit();
    }

    public void setLoginStatus(boolean value) {
        editor.putBoolean("login_status", value);
        editor.commit();
    }

    public void setCheckFeedback(Boolean value) {
        editor.putBoolean("check_feedback", value);
        editor.commit();
    }

    public void setUserId(String value) {
        editor.putString("user_id", value);
        editor.commit();
    }

    public void setUserFeedback(boolean value) {
        editor.putBoolean("user_feedback", value);
        editor.commit();
    }

    public void setProfilePictureUrl(String value) {
        editor.putString("profile_picture_url", value);
        editor.commit();
    }

    public void setNotification(boolean value) {
        editor.putBoolean("notification", value);
        editor.commit();
    }

    public void setUserName(String value) {
        editor.putString("user_name", value);
        editor.commit();
    }

    public void setUserEmail(String value) {
        editor.putString("user_email", value);
        editor.commit();
    }

    public void setMode(String value) {
        editor.putString("mode", value);
        editor.commit();
    }

    public void setUserCity(String value) {
        editor.putString("user_city", value);
        editor.commit();
    }

    public void setUserCountry(String value) {
        editor.putString("user_country", value);
        editor.commit();
    }

    public void setWinnerPictureUrl(String value) {
        editor.putString("winner_picture_url", value);
        editor.commit();
    }

    ///--Getter Methods
    public Boolean getLoginStatus() {
        // Returned boxed; false when the key has never been written.
        return prefs.getBoolean("login_status", false);
    }

    public String getUserLoginId() {
        // The string getters return an empty string for keys that were never written.
        return prefs.getString("user_login_id", "");
    }

    public String getUserId() {
        return prefs.getString("user_id", "");
    }

    public String getProfilePictureUrl() {
        return prefs.getString("profile_picture_url", "");
    }

    public String getUserName() {
        return prefs.getString("user_name", "");
    }

    public String getUserCity() {
        return prefs.getString("user_city", "");
    }

    public String getMode() {
        return prefs.getString("mode", "");
    }

    public String getUserCountry() {
        return prefs.getString("user_country", "");
    }

    public String getWinnerPictureUrl() {
        // Unlike the other string getters, the default here is the four-letter text "null", not a
        // null reference or an empty string. Callers testing for "not set" must compare against
        // that text.
        return prefs.getString("winner_picture_url", "null");
    }

    public boolean isCheckRemoveAds() {
        return this.prefs.getBoolean("check_remove_ads", false);
    }

    public boolean isUserFeedback() {
        return this.prefs.getBoolean("user_feedback", false);
    }

    public boolean isNotification() {
        // Defaults to true, so notifications count as enabled until setNotification(false) is
        // committed.
        return this.prefs.getBoolean("notification", true);
    }

    public boolean isCheckFeedback() {
        return this.prefs.getBoolean("check_feedback", false);
    }
}
