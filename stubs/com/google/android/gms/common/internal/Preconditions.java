/* Stand-in for Play services' Preconditions, which the leftover Play services files call (no Play services library is used here). */
package com.google.android.gms.common.internal;

public final class Preconditions {
   public static void checkState(boolean state, Object message) {
      if (!state) {
         throw new IllegalStateException(String.valueOf(message));
      }
   }

   public static <T> T checkNotNull(T reference, Object message) {
      if (reference == null) {
         throw new NullPointerException(String.valueOf(message));
      }
      return reference;
   }
}
