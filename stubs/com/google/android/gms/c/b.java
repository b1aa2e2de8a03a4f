/* Stand-in for an internal Play services type that the leftover Play services files name (no Play services library is used here). */
package com.google.android.gms.c;

import java.util.concurrent.Executor;

public abstract class b<TResult> {
   public abstract b<TResult> a(Executor executor, a_2<TResult> listener);

   public abstract boolean a();

   public abstract Exception b();
}
