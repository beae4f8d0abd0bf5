// Stand-in for the biapp framework's file helper.
package com.biapp.android.framework.util;

import android.content.Context;

public class BiAppFileUtil {
    public static String getAppCache(Context context) {
        return context.getCacheDir().getAbsolutePath();
    }
}
