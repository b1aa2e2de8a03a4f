/* Stand-in for the Facebook SDK's LoginManager (its callers name it m): a() is getInstance, b() is logOut. */
package com.facebook.login;

import com.facebook.a_2;

public class m {
    private static final m instance = new m();

    public static m a() {
        return instance;
    }

    public void b() {
        a_2.setCurrentAccessToken(null);
    }
}
