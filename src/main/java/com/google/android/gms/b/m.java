package com.google.android.gms.b;

import android.content.Context;
import android.os.Looper;

import com.google.android.gms.common.internal.be;
import com.google.android.gms.internal.abs;

final class m extends com.google.android.gms.common.api.a_2.b {
   @Override
   public final com.google.android.gms.common.api.a_2.f a(Context context, Looper looper, be settings, Object options,
         com.google.android.gms.common.api.GoogleApiClient.ConnectionCallbacks callbacks, com.google.android.gms.common.api.GoogleApiClient.OnConnectionFailedListener listener) {
      return new abs(context, looper, settings, callbacks, listener);
   }
}
