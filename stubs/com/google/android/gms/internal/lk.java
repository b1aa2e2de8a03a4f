/* Stand-in for an internal Play services type that the leftover Play services files name (no Play services library is used here). */
package com.google.android.gms.internal;

import android.content.Context;
import android.view.View;

class lk extends View {
   Object b = new Object();
   int x;

   lk(Context context) {
      super(context);
   }
}
