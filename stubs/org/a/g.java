/* Stand-in for one of the 18 insta-filters (no GL here); FilterFactory names it. */
package org.a;

import android.content.Context;

public class g extends s {
    public g(Context context) {
        super(context);
    }
}
