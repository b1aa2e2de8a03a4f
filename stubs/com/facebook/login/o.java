/* Stand-in for the Facebook SDK's LoginResult (its callers name it o): the access token the sign-in gave. */
package com.facebook.login;

import com.facebook.a_2;

public class o {
    private final a_2 accessToken;

    public o(a_2 accessToken) {
        this.accessToken = accessToken;
    }
}
