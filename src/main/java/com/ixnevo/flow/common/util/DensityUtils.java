/*
 * Reads the display metrics of the given context to report density and to turn dp into pixels.
 */
package com.ixnevo.flow.common.util;

import android.content.Context;

public class DensityUtils {

    /** The screen's dots per inch. */
    public static int getDensity(Context context) {
        return context.getResources().getDisplayMetrics().densityDpi;
    }

    public static int dp2px(Context context, float dp) {
        // Adding 0.5 before the cast rounds half up: 3 dp at density 1.5 is 4.5, which gives 5.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
