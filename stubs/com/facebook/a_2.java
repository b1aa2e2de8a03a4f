/* Stand-in for the Facebook SDK's AccessToken (its callers name it a_2): the signed-in token, a() is the current one. */
package com.facebook;

public class a_2 {
    private static a_2 current;

    public static a_2 a() {
        return current;
    }

    public static void setCurrentAccessToken(a_2 token) {
        current = token;
    }
}
