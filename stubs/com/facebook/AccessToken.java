/* Stand-in for the Facebook SDK's AccessToken: the signed-in token, and the current one. */
package com.facebook;

public class AccessToken {
    private static AccessToken current;

    /** The account the sign-in screen returned; the Graph stand-in answers /me from it. */
    final String userId, name, email, pictureUrl;

    public AccessToken(String userId, String name, String email, String pictureUrl) {
        this.userId = userId;
        this.name = name;
        this.email = email;
        this.pictureUrl = pictureUrl;
    }

    public static AccessToken getCurrentAccessToken() {
        return current;
    }

    public static void setCurrentAccessToken(AccessToken token) {
        AccessToken old = current;
        current = token;
        AccessTokenTracker.changed(old, token);
    }
}
