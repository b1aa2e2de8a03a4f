/* Stand-in for an internal Play services type that the leftover Play services files name (no Play services library is used here). */
package com.google.android.gms.tasks;

class h<TResult> {
   void a(Task<TResult> task) {
   }

   void a(e<TResult> listener) {
   }
}
