/*
 * Holds an extras Bundle made at construction, a View and two boolean flags with final getters and
 * flag setters; the view-taking and no-argument methods do nothing here, so subclasses override
 * them to act.
 */
package com.google.android.gms.ads.mediation;

import android.os.Bundle;
import android.view.View;

import com.google.android.gms.internal.ayv;

@ayv
public class f {
   protected Bundle c;
   protected boolean a;
   protected View d;
   protected boolean b;

   public f() {
      this.c = new Bundle();
   }

   public final Bundle c() {
      return this.c;
   }

   public View d() {
      return this.d;
   }

   public final boolean a() {
      return this.a;
   }

   public final boolean b() {
      return this.b;
   }

   public void e() {
   }

   public void a(View view) {
   }

   public void b(View view) {
   }

   public void c(View view) {
   }

   public final void a(boolean value) {
      this.a = value;
   }

   public final void b(boolean value) {
      this.b = value;
   }
}
