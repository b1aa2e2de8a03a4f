/* Stand-in for Play services' Api: the Google sign-in API's handle, and the client builder type that the leftover Play services files name (no Play services library is used here). */
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Looper;

import com.google.android.gms.common.internal.ClientSettings;

public class Api {
   public interface Client {
   }

   public abstract static class AbstractClientBuilder {
      public abstract Client buildClient(Context context, Looper looper, ClientSettings settings, Object options, GoogleApiClient.ConnectionCallbacks callbacks, GoogleApiClient.OnConnectionFailedListener listener);
   }
}
