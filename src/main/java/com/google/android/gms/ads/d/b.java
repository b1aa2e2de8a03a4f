/*
 * Hosts one ad child view and forwards the listener, ad size and ad unit id getters and setters to
 * the akp held in field a. Measuring uses the first child's measured size when that child exists
 * and is not GONE. Otherwise it falls back to the pixel size of the ad size reported by a, or to
 * zero when none can be read. Layout then centres the same first child, so measure must run before
 * layout, as the view framework already ensures.
 */
package com.google.android.gms.ads.d;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.internal.akp;
import com.google.android.gms.internal.ayv;
import com.google.android.gms.internal.jx;

@ayv
public final class b extends ViewGroup {
   private akp a;

   public final com.google.android.gms.ads.AdListener getAdListener() {
      return this.a.b();
   }

   public final AdSize getAdSize() {
      return this.a.c();
   }

   public final String getAdUnitId() {
      return this.a.e();
   }

   @Override
   protected final void onLayout(boolean changed, int left, int top, int right, int bottom) {
      View child = this.getChildAt(0);
      if(child != null && child.getVisibility() != View.GONE) {
         int width = child.getMeasuredWidth();
         int height = child.getMeasuredHeight();
         // centre the single child inside this view
         int childLeft = (right - left - width) / 2;
         int childTop = (bottom - top - height) / 2;
         // Coordinates are relative to this view: in a 320 by 60 view with a 300 by 50 child,
         // childLeft = (320 - 300) / 2 = 10 and childTop = (60 - 50) / 2 = 5.
         child.layout(childLeft, childTop, width + childLeft, height + childTop);
      }
   }

   @Override
   protected final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
      int height = 0;
      View child = this.getChildAt(0);
      int width;
      if(child != null && child.getVisibility() != View.GONE) {
         this.measureChild(child, widthMeasureSpec, heightMeasureSpec);
         width = child.getMeasuredWidth();
         height = child.getMeasuredHeight();
      } else {
         AdSize adSize;
         // A NullPointerException while reading the size is logged and treated like having no
         // size.
         try {
            adSize = this.getAdSize();
         } catch (NullPointerException e) {
            jx.b("Unable to retrieve ad size.", e);
            adSize = null;
         }

         if(adSize != null) {
            Context context = this.getContext();
            width = adSize.getWidthInPixels(context);
            height = adSize.getHeightInPixels(context);
         } else {
            // Height keeps its initial 0, so with no child and no size the view asks for only the
            // suggested minimums.
            width = 0;
         }
      }

      // After the minimums are applied, resolveSize fits the wish to the parent's spec: an AT_MOST
      // limit of 200 turns a 320 wish into 200, and an EXACTLY spec always wins.
      width = Math.max(width, this.getSuggestedMinimumWidth());
      height = Math.max(height, this.getSuggestedMinimumHeight());
      this.setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
   }

   public final void setAdListener(com.google.android.gms.ads.AdListener listener) {
      this.a.a(listener);
   }

   public final void setAdSize(AdSize adSize) {
      // A single size is passed as a one-element array.
      this.a.a(new AdSize[]{adSize});
   }

   public final void setAdUnitId(String adUnitId) {
      this.a.a(adUnitId);
   }

   protected b() {
      super(null);
   }
}
