/* Stand-in for the Facebook SDK's AccessTokenTracker (its callers name it e): told of each change of the current token. */
package com.facebook;

import java.util.ArrayList;
import java.util.List;

public abstract class e {
    private static final List<e> tracking = new ArrayList<>();

    /** Starts tracking at once, as the SDK's tracker does. */
    public e() {
        tracking.add(this);
    }

    public void stopTracking() {
        tracking.remove(this);
    }

    /** onCurrentAccessTokenChanged */
    protected abstract void a(a_2 oldAccessToken, a_2 currentAccessToken);

    static void changed(a_2 oldAccessToken, a_2 currentAccessToken) {
        for (e tracker : new ArrayList<>(tracking)) {
            tracker.a(oldAccessToken, currentAccessToken);
        }
    }
}
