/* Stand-in for Play services' ClientSettings, which the leftover Play services files name (no Play services library is used here). */
package com.google.android.gms.common.internal;

public class ClientSettings {
}
