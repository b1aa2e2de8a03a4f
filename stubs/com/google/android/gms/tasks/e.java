/* Stand-in for an internal Play services type that the leftover Play services files name (no Play services library is used here). */
package com.google.android.gms.tasks;

import java.util.concurrent.Executor;

class e<TResult> {
   e(Executor executor, OnCompleteListener<TResult> listener) {
   }
}
