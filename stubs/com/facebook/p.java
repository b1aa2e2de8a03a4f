/* Stand-in for the Facebook SDK's FacebookSdk (its callers name it p): sdkInitialize as a(Context); nothing to set up here. */
package com.facebook;

import android.content.Context;

public final class p {
    public static void a(Context context) {
    }
}
