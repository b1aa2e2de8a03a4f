/*
 * Reacts to a message whose params carry a "height" value and stores it as the content height of
 * the lk view.
 */
package com.google.android.gms.internal;

import android.text.TextUtils;

import java.util.Map;

final class ll implements aqn {
   private lk a;

   ll(lk view) {
      this.a = view;
   }

   @Override
   public final void a(kw source, Map<String, String> params) {
      if(params != null) {
         String heightValue = params.get("height");
         if(!TextUtils.isEmpty(heightValue)) {
            try {
               int height = Integer.parseInt(heightValue);
               // The height is compared and set under the view's b lock, and layout is requested
               // only when the value really changes.
               synchronized(this.a.b) {
                  if(this.a.x != height) {
                     this.a.x = height;
                     this.a.requestLayout();
                  }
               }
            } catch (Exception e) {
               // A non-numeric height makes parseInt throw; it is logged and x stays as it was.
               gi.c("Exception occurred while getting webview content height", e);
               return;
            }
         }
      }

   }
}
