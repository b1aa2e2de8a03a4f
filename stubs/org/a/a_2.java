/* Stand-in for one of the 18 insta-filters (no GL here); FilterFactory names it. */
package org.a;

import android.content.Context;

public class a_2 extends s {
    public a_2(Context context) {
        super(context);
    }
}
