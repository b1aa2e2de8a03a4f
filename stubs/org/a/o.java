/* Stand-in for one of the 18 insta-filters (no GL here); FilterFactory names it. */
package org.a;

import android.content.Context;

public class o extends s {
    public o(Context context) {
        super(context);
    }
}
