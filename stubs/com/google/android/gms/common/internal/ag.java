/* Stand-in for an internal Play services type that the leftover Play services files name (no Play services library is used here). */
package com.google.android.gms.common.internal;

public final class ag {
   public static void a(boolean state, Object message) {
      if (!state) {
         throw new IllegalStateException(String.valueOf(message));
      }
   }

   public static <T> T a(T reference, Object message) {
      if (reference == null) {
         throw new NullPointerException(String.valueOf(message));
      }
      return reference;
   }
}
