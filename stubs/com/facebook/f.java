/* Stand-in for the Facebook SDK's CallbackManager (its callers name it f, and its Factory f.a_2): hands the sign-in screen's result to the login callback. */
package com.facebook;

import android.app.Activity;
import android.content.Intent;

import com.facebook.login.o;

public class f {
    /** The request code of the Facebook sign-in screen (the SDK's default offset, 0xface). */
    public static final int LOGIN_REQUEST_CODE = 64206;

    private j<o> loginCallback;

    /** Factory */
    public static class a_2 {
        /** create() */
        public static f a() {
            return new f();
        }
    }

    public void registerLoginCallback(j<o> callback) {
        loginCallback = callback;
    }

    /**
     * onActivityResult: the sign-in screen's result carries the account as extras "id", "name",
     * "email" and "photo_url"; it becomes the current access token and the callback's success.
     */
    public boolean a(int requestCode, int resultCode, Intent data) {
        if (requestCode != LOGIN_REQUEST_CODE || loginCallback == null) {
            return false;
        }
        if (resultCode == Activity.RESULT_CANCELED) {
            loginCallback.a();
        } else if (resultCode != Activity.RESULT_OK || data == null || data.getStringExtra("id") == null) {
            loginCallback.a(new l("Facebook sign-in returned no account"));
        } else {
            com.facebook.a_2 token = new com.facebook.a_2(data.getStringExtra("id"), data.getStringExtra("name"),
                    data.getStringExtra("email"), data.getStringExtra("photo_url"));
            com.facebook.a_2.setCurrentAccessToken(token);
            loginCallback.a(new o(token));
        }
        return true;
    }
}
