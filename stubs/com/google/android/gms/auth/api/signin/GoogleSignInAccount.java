/* Stand-in for Play services' GoogleSignInAccount: the signed-in account's id, e-mail and name. */
package com.google.android.gms.auth.api.signin;

public class GoogleSignInAccount {
    private final String id, displayName, email;

    GoogleSignInAccount(String id, String displayName, String email) {
        this.id = id;
        this.displayName = displayName;
        this.email = email;
    }

    public String getId() {
        return id;
    }

    public String getEmail() {
        return email;
    }

    public String getDisplayName() {
        return displayName;
    }
}
