/* Stand-in for Play services' GoogleSignInApi: the sign-in screen's intent, and the account read back from its result. */
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;

public class GoogleSignInApi {
    /** The intent of the Google sign-in screen (Play services' own action). */
    public static final String ACTION_SIGN_IN = "com.google.android.gms.auth.GOOGLE_SIGN_IN";

    public Intent getSignInIntent(GoogleApiClient client) {
        return new Intent(ACTION_SIGN_IN).putExtra("request_email", client.getSignInOptions().requestEmail);
    }

    /**
     * The sign-in screen's result carries the account as extras "id", "name" and "email"; without
     * an "id" (cancelled or failed) the result is not a success.
     */
    public GoogleSignInResult getSignInResultFromIntent(Intent data) {
        if (data == null || data.getStringExtra("id") == null) {
            return new GoogleSignInResult(null);
        }
        return new GoogleSignInResult(new GoogleSignInAccount(data.getStringExtra("id"),
                data.getStringExtra("name"), data.getStringExtra("email")));
    }
}
