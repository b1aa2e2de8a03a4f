/* Stand-in for Play services ads' AdSize, which the leftover Play services files name (no Play services library is used here). */
package com.google.android.gms.ads;

import android.content.Context;

public class AdSize {
   private final int width;
   private final int height;

   public AdSize(int width, int height) {
      this.width = width;
      this.height = height;
   }

   public int getWidthInPixels(Context context) {
      return Math.round(width * context.getResources().getDisplayMetrics().density);
   }

   public int getHeightInPixels(Context context) {
      return Math.round(height * context.getResources().getDisplayMetrics().density);
   }
}
