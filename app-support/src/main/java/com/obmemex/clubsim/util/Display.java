/*
 * Converts dp to pixels as dp times the screen density, rounded; for example, 10 at 1.5 gives 15.
 */
package com.obmemex.clubsim.util;

import android.content.Context;

public class Display {
    public static int dpToPx(Context context, int dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
