/* Stand-in for an internal Play services type that the leftover Play services files name (no Play services library is used here). */
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Looper;

import com.google.android.gms.common.internal.be;

public class a_2 {
   public interface f {
   }

   public abstract static class b {
      public abstract f a(Context context, Looper looper, be settings, Object options, GoogleApiClient.ConnectionCallbacks callbacks, GoogleApiClient.OnConnectionFailedListener listener);
   }
}
