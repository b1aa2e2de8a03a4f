/* Stand-in for Play services' GoogleSignInAccount (its callers name getId a, getEmail c, getDisplayName d). */
package com.google.android.gms.auth.api.signin;

public class GoogleSignInAccount {
    private final String id, displayName, email;

    GoogleSignInAccount(String id, String displayName, String email) {
        this.id = id;
        this.displayName = displayName;
        this.email = email;
    }

    public String a() {
        return id;
    }

    public String c() {
        return email;
    }

    public String d() {
        return displayName;
    }
}
