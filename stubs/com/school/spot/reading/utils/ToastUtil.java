// Stand-in for the point-reading module's toast helper.
package com.school.spot.reading.utils;

import android.content.Context;
import android.widget.Toast;

public class ToastUtil {
    public static void showAppToast(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }
}
