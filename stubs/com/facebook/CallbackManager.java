/* Stand-in for the Facebook SDK's CallbackManager: hands the sign-in screen's result to the login callback. */
package com.facebook;

import android.app.Activity;
import android.content.Intent;

import com.facebook.login.LoginResult;

public class CallbackManager {
    /** The request code of the Facebook sign-in screen (the SDK's default offset, 0xface). */
    public static final int LOGIN_REQUEST_CODE = 64206;

    private FacebookCallback<LoginResult> loginCallback;

    public static class Factory {
        public static CallbackManager create() {
            return new CallbackManager();
        }
    }

    public void registerLoginCallback(FacebookCallback<LoginResult> callback) {
        loginCallback = callback;
    }

    /**
     * The sign-in screen's result carries the account as extras "id", "name", "email" and
     * "photo_url"; it becomes the current access token and the callback's success.
     */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != LOGIN_REQUEST_CODE || loginCallback == null) {
            return false;
        }
        if (resultCode == Activity.RESULT_CANCELED) {
            loginCallback.onCancel();
        } else if (resultCode != Activity.RESULT_OK || data == null || data.getStringExtra("id") == null) {
            loginCallback.onError(new FacebookException("Facebook sign-in returned no account"));
        } else {
            AccessToken token = new AccessToken(data.getStringExtra("id"), data.getStringExtra("name"),
                    data.getStringExtra("email"), data.getStringExtra("photo_url"));
            AccessToken.setCurrentAccessToken(token);
            loginCallback.onSuccess(new LoginResult(token));
        }
        return true;
    }
}
