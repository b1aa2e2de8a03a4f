/* Stand-in for the insta-filter base, InstaFilter (no GL here): the filtered picture is the picture itself. */
package org.a;

import android.content.Context;

public class s extends jp.co.cyberagent.android.gpuimage.b {
    public s(Context context) {
    }
}
