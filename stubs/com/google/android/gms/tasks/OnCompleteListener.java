/* Stand-in for Play services' OnCompleteListener, which the leftover Play services files name (no Play services library is used here). */
package com.google.android.gms.tasks;

public interface OnCompleteListener<TResult> {
}
