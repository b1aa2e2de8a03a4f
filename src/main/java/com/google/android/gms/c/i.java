package com.google.android.gms.c;

import com.google.android.gms.common.internal.ag;

import java.util.concurrent.Executor;

final class i<TResult> extends b<TResult> {
   private boolean c;
   private TResult d;
   private Exception e;
   private final Object a = new Object();
   private final h<TResult> b = new h();

   private final void c() {
      ag.a(!this.c, "Task is already complete");
   }

   private final void d() {
      synchronized(this.a) {
         if(!this.c) {
            return;
         }
      }

      this.b.a(this);
   }

   @Override
   public final b<TResult> a(Executor executor, a_2<TResult> listener) {
      this.b.a(new e(executor, listener));
      this.d();
      return this;
   }

   @Override
   public final boolean a() {
      synchronized(this.a) {
         boolean successful;
         if(this.c && this.e == null) {
            successful = true;
         } else {
            successful = false;
         }

         return successful;
      }
   }

   @Override
   public final Exception b() {
      synchronized(this.a) {
         Exception exception = this.e;
         return exception;
      }
   }

   public final void a(Exception exception) {
      ag.a(exception, "Exception must not be null");
      synchronized(this.a) {
         this.c();
         this.c = true;
         this.e = exception;
      }

      this.b.a(this);
   }

   public final void a(TResult result) {
      synchronized(this.a) {
         this.c();
         this.c = true;
         this.d = result;
      }

      this.b.a(this);
   }

   public final boolean b(Exception exception) {
      ag.a(exception, "Exception must not be null");
      synchronized(this.a) {
         if(this.c) {
            return false;
         } else {
            this.c = true;
            this.e = exception;
         }
      }

      this.b.a(this);
      return true;
   }
}
