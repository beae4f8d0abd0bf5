// Stand-in for the biapp framework's number format helper.
package com.biapp.android.framework.util;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class BiAppFormatUtil {
    /** Rounds half up to two decimals. */
    public static double roundUp(double value) {
        if (Double.isNaN(value) || Double.isInfinite(value)) {
            return value;
        }
        return new BigDecimal(Double.toString(value)).setScale(2, RoundingMode.HALF_UP).doubleValue();
    }
}
