/* Stand-in for the Facebook SDK's AccessToken (its callers name it a_2): the signed-in token, a() is the current one. */
package com.facebook;

public class a_2 {
    private static a_2 current;

    /** The account the sign-in screen returned; the Graph stand-in answers /me from it. */
    final String userId, name, email, pictureUrl;

    public a_2(String userId, String name, String email, String pictureUrl) {
        this.userId = userId;
        this.name = name;
        this.email = email;
        this.pictureUrl = pictureUrl;
    }

    public static a_2 a() {
        return current;
    }

    public static void setCurrentAccessToken(a_2 token) {
        a_2 old = current;
        current = token;
        e.changed(old, token);
    }
}
