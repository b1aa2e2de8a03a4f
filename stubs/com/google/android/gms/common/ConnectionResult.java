/* Stand-in for Play services' ConnectionResult: the outcome of a failed connection (none fails here). */
package com.google.android.gms.common;

public final class ConnectionResult {
}
