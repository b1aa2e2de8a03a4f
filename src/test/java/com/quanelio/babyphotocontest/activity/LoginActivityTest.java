/*
 * Checks the sign-in screen for Google and Facebook accounts against the server from
 * StandIn.server() and the stored preferences. Each sign-in is played in two steps. First a button
 * tap, whose started-for-result intent is checked for its action and request code. Then
 * receiveResult hands back an intent whose id, name and email extras act as the account. After a
 * successful reply the screen finishes and opens the screen that matches the flag it was opened
 * with. The tests then read the server's users map and AppPreferences to see what was recorded.
 */
package com.quanelio.babyphotocontest.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.login.widget.LoginButton;
import com.google.android.gms.auth.api.signin.GoogleSignInApi;
import com.quanelio.babyphotocontest.R;
import com.quanelio.babyphotocontest.StandIn;
import com.quanelio.babyphotocontest.preference.AppPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    private StandInServer server;
    /**
     * Reads the same preferences the screen writes, so the assertions see the stored sign-in
     * state.
     */
    private final AppPreferences prefs = new AppPreferences(RuntimeEnvironment.getApplication());

    @Before
    public void setUp() {
        server = StandIn.server();
    }

    /** Opens the sign-in screen as HomeFragment's tiles do (grid size as x/y, plus the tile's flag). */
    private LoginActivity open(String flag) {
        // x and y carry the grid size, and the contest test shows they are passed on to the screen
        // opened after sign-in.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class)
                .putExtra("x", 600).putExtra("y", 800);
        // A null flag opens the screen as the Profile tile does, which leads to
        // UserProfileActivity after sign-in.
        if (flag != null) {
            intent.putExtra(flag, true);
        }
        return Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
    }

    /** Taps the Google button and delivers the sign-in screen's result. */
    private static void deliverGoogleSignIn(LoginActivity activity, int resultCode, Intent account) {
        activity.findViewById(R.id.gmail_login_button).performClick();
        ShadowActivity.IntentForResult signIn = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(GoogleSignInApi.ACTION_SIGN_IN, signIn.intent.getAction());
        assertEquals(LoginActivity.GOOGLE_SIGN_IN, signIn.requestCode);
        // Drains the queue of started activities so that later getNextStartedActivity calls see
        // only the screen opened after sign-in.
        shadowOf(activity).getNextStartedActivity();
        shadowOf(activity).receiveResult(signIn.intent, resultCode, account);
    }

    /** Taps the Facebook button and delivers the sign-in screen's result. */
    private static void deliverFacebookSignIn(LoginActivity activity, Intent account) {
        activity.findViewById(R.id.facebook_login_button).performClick();
        ShadowActivity.IntentForResult signIn = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(LoginButton.ACTION_LOGIN, signIn.intent.getAction());
        assertEquals(CallbackManager.LOGIN_REQUEST_CODE, signIn.requestCode);
        shadowOf(activity).getNextStartedActivity();
        shadowOf(activity).receiveResult(signIn.intent, Activity.RESULT_OK, account);
    }

    /** Signs in with Google; returns the next screen opened. */
    private Intent signInWithGoogle(LoginActivity activity, int resultCode, Intent account) {
        deliverGoogleSignIn(activity, resultCode, account);
        // A result other than OK leaves nothing to wait for, so null tells the caller that no
        // screen was opened.
        if (resultCode != Activity.RESULT_OK) {
            return null;
        }
        // The login reply arrives asynchronously, so the next screen is read only once the
        // activity is finishing.
        StandIn.waitUntil(() -> activity.isFinishing());
        return shadowOf(activity).getNextStartedActivity();
    }

    private static Intent account(String id, String name, String email) {
        return new Intent().putExtra("id", id).putExtra("name", name).putExtra("email", email);
    }

    @Test
    public void googleSignInFromTheProfileTileRegistersTheUserAndOpensTheProfile() {
        Intent next = signInWithGoogle(open(null), Activity.RESULT_OK, account("g-77", "Eve Gray", "eve@example.com"));

        assertEquals(UserProfileActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("You have been logged in", ShadowToast.getTextOfLatestToast());
        StandInServer.User user = server.users.get(prefs.getUserId());
        assertEquals("g-77", user.loginId);
        // A Google sign-in records mode 1, while the Facebook test below expects mode 0.
        assertEquals("1", user.mode);
        assertEquals("Eve Gray", user.name);
        assertEquals("eve@example.com", user.email);
        assertTrue(prefs.getLoginStatus());
        assertEquals("g-77", prefs.getUserLoginId());
        assertEquals("Eve Gray", prefs.getUserName());
        assertEquals("1", prefs.getMode());
    }

    @Test
    public void googleSignInFromTheContestAndUploadTilesOpensTheirScreens() {
        Intent contest = signInWithGoogle(open("contest"), Activity.RESULT_OK, account("101", "Alice Brown", "a@example.com"));
        assertEquals(ContestActivity.class.getName(), contest.getComponent().getClassName());
        assertEquals(600, contest.getIntExtra("x", 0));
        // The stored user id is the server's, not the account id: login id 101 maps to user 1
        // here, and 404 maps to user 4 below.
        assertEquals("1", prefs.getUserId());

        Intent upload = signInWithGoogle(open("image_upload"), Activity.RESULT_OK, account("404", "Dan Black", "d@example.com"));
        assertEquals(UploadPictureActivity.class.getName(), upload.getComponent().getClassName());
        assertEquals(800, upload.getIntExtra("y", 0));
        assertEquals("4", prefs.getUserId());
    }

    @Test
    public void failedGoogleSignInSaysSoAndStaysSignedOut() {
        LoginActivity activity = open(null);
        signInWithGoogle(activity, Activity.RESULT_CANCELED, new Intent());

        assertEquals("Couldn't set sign in status", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
        // The users map still holds four entries, so the cancelled sign-in registered nobody.
        assertEquals(4, server.users.size());
    }

    @Test
    public void aLoginReplyWithoutUserIdSignsNobodyIn() {
        // The failing entry for userLogIn with status 200 shapes the login reply. Both providers
        // must then show the error, open nothing and leave the login status false.
        server.failing.put("userLogIn", 200);
        LoginActivity google = open(null);
        deliverGoogleSignIn(google, Activity.RESULT_OK, account("g-77", "Eve Gray", "eve@example.com"));
        StandIn.waitUntil(() -> "Couldn't set sign in status".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(google).getNextStartedActivity());
        assertFalse(prefs.getLoginStatus());

        // Reset so the Facebook wait cannot pass on the toast left by the Google attempt.
        ShadowToast.reset();
        LoginActivity facebook = open(null);
        deliverFacebookSignIn(facebook, account("fb-9", "Fay Blue", "fay@example.com"));
        StandIn.waitUntil(() -> "Couldn't set sign in status".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(facebook).getNextStartedActivity());
        assertFalse(prefs.getLoginStatus());
    }

    @Test
    public void aFacebookProfileRequestThatFailsSaysSo() {
        LoginActivity activity = open(null);
        // With no current access token the profile request fails, and the screen must show its
        // login error.
        AccessToken.setCurrentAccessToken(null);
        activity.requestFacebookProfile();
        StandIn.waitUntil(() -> "Couldn't log in to your account".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(prefs.getLoginStatus());
    }

    @Test
    public void facebookSignInLogsInWithTheProfileFromTheLoginResult() {
        LoginActivity activity = open(null);
        deliverFacebookSignIn(activity, account("fb-9", "Fay Blue", "fay@example.com")
                .putExtra("photo_url", "http://127.0.0.1:8765/fb-9.jpg"));
        StandIn.waitUntil(() -> activity.isFinishing());

        assertEquals(UserProfileActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        StandInServer.User user = server.users.get(prefs.getUserId());
        assertEquals("fb-9", user.loginId);
        assertEquals("0", user.mode);
        assertEquals("Fay Blue", user.name);
        // The Facebook path stores a single space as the email, not the email extra that was
        // delivered.
        assertEquals(" ", user.email);
        assertTrue(prefs.getLoginStatus());
        assertEquals("http://127.0.0.1:8765/fb-9.jpg", prefs.getProfilePictureUrl());
        assertEquals("0", prefs.getMode());
    }
}
