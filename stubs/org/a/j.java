/* Stand-in for one of the 18 insta-filters (no GL here); FilterFactory names it. */
package org.a;

import android.content.Context;

public class j extends s {
    public j(Context context) {
        super(context);
    }
}
