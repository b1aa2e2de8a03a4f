/* Stand-in for one of the 18 insta-filters (no GL here); FilterFactory names it. */
package org.insta;

import android.content.Context;

public class IFBrannanFilter extends InstaFilter {
    public IFBrannanFilter(Context context) {
        super(context);
    }
}
