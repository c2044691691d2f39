/*
 * Converts dp to pixels by multiplying by the display density and rounding half up; for example,
 * 3dp at density 1.5 gives 4.5 + 0.5 = 5.
 */
package com.ralviria.dxck.util;

import android.content.Context;

/**
 * 尺寸单位换算
 */
public class DensityUtils {

    public static int dp2px(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }
}
