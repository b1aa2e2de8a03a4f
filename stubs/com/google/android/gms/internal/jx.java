/* Stand-in for an internal Play services type that the leftover Play services files name (no Play services library is used here). */
package com.google.android.gms.internal;

import android.util.Log;

public class jx {
   public static void b(String message, Throwable error) {
      Log.w("Ads", message, error);
   }
}
