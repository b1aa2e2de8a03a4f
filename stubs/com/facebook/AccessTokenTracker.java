/* Stand-in for the Facebook SDK's AccessTokenTracker: told of each change of the current token. */
package com.facebook;

import java.util.ArrayList;
import java.util.List;

public abstract class AccessTokenTracker {
    private static final List<AccessTokenTracker> tracking = new ArrayList<>();

    /** Starts tracking at once, as the SDK's tracker does. */
    public AccessTokenTracker() {
        tracking.add(this);
    }

    public void stopTracking() {
        tracking.remove(this);
    }

    protected abstract void onCurrentAccessTokenChanged(AccessToken oldAccessToken, AccessToken currentAccessToken);

    static void changed(AccessToken oldAccessToken, AccessToken currentAccessToken) {
        for (AccessTokenTracker tracker : new ArrayList<>(tracking)) {
            tracker.onCurrentAccessTokenChanged(oldAccessToken, currentAccessToken);
        }
    }
}
