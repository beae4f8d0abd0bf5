/*
 * Checks mobile numbers and reads the device id.
 */
package lannelix.en.xmb.eight.down.utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.telephony.TelephonyManager;

public class StringUtil {

    /** An 11-digit mainland mobile number. */
    public static boolean isMobileNO(String mobile) {
        // e.g. 13800138000 matches, while 23800138000 fails on its first digit; ten or twelve
        // digits fail because matches needs the whole string.
        return mobile != null && mobile.matches("1[3-9]\\d{9}");
    }

    /** The device id, or "" without the phone-state permission or an id. */
    public static String getPhoneNum(Context context) {
        // The permission is checked first, and the catch still returns "" if getDeviceId throws
        // SecurityException.
        if (context.checkSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            return "";
        }
        try {
            String deviceId = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
            return deviceId == null ? "" : deviceId;
        } catch (SecurityException e) {
            return "";
        }
    }
}
