/* Stand-in for Play services' Task, with the members that the leftover Play services files name (no Play services library is used here). */
package com.google.android.gms.tasks;

import java.util.concurrent.Executor;

public abstract class Task<TResult> {
   public abstract Task<TResult> addOnCompleteListener(Executor executor, OnCompleteListener<TResult> listener);

   public abstract boolean isSuccessful();

   public abstract Exception getException();
}
