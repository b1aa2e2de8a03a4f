/*
 * Declares one accessor that supplies an ake video controller.
 */
package com.google.android.gms.ads.mediation;

import com.google.android.gms.internal.ake;

public interface l {
   ake getVideoController();
}
