/*
 * Builds each Api.Client as a new abs from the context, looper, client settings, connection
 * callbacks and failure listener, ignoring the options argument entirely.
 */
package com.google.android.gms.b;

import android.content.Context;
import android.os.Looper;

import com.google.android.gms.common.internal.ClientSettings;
import com.google.android.gms.internal.abs;

final class m extends com.google.android.gms.common.api.Api.AbstractClientBuilder {
   @Override
   public final com.google.android.gms.common.api.Api.Client buildClient(Context context, Looper looper, ClientSettings settings, Object options,
         com.google.android.gms.common.api.GoogleApiClient.ConnectionCallbacks callbacks, com.google.android.gms.common.api.GoogleApiClient.OnConnectionFailedListener listener) {
      return new abs(context, looper, settings, callbacks, listener);
   }
}
