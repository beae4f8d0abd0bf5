// Stand-in for the biapp framework's MD5 helper.
package com.biapp.android.framework.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

public class BiAppMd5Util {
    public static String getMD5(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
