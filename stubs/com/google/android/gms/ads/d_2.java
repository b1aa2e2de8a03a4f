/* Stand-in for an internal Play services type that the leftover Play services files name (no Play services library is used here). */
package com.google.android.gms.ads;

import android.content.Context;

public class d_2 {
   private final int width;
   private final int height;

   public d_2(int width, int height) {
      this.width = width;
      this.height = height;
   }

   public int b(Context context) {
      return Math.round(width * context.getResources().getDisplayMetrics().density);
   }

   public int a(Context context) {
      return Math.round(height * context.getResources().getDisplayMetrics().density);
   }
}
