/* Stand-in for one of the 18 insta-filters (no GL here); FilterFactory names it. */
package org.a;

import android.content.Context;

public class l extends s {
    public l(Context context) {
        super(context);
    }
}
