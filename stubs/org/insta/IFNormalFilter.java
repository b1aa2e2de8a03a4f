/* Stand-in for one of the 18 insta-filters (no GL here); FilterFactory names it. */
package org.insta;

import android.content.Context;

public class IFNormalFilter extends InstaFilter {
    public IFNormalFilter(Context context) {
        super(context);
    }
}
