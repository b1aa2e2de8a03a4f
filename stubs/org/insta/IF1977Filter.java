/* Stand-in for one of the 18 insta-filters (no GL here); FilterFactory names it. */
package org.insta;

import android.content.Context;

public class IF1977Filter extends InstaFilter {
    public IF1977Filter(Context context) {
        super(context);
    }
}
