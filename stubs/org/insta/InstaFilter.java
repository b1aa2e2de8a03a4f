/* Stand-in for the insta-filter base, InstaFilter (no GL here): the filtered picture is the picture itself. */
package org.insta;

import android.content.Context;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

public class InstaFilter extends GPUImageFilter {
    public InstaFilter(Context context) {
    }
}
