// Stand-in for the biapp framework's Gson helper.
package com.biapp.android.framework.util;

import com.google.gson.Gson;

public class BiAppGsonUtil {
    private static final Gson GSON = new Gson();

    public static <T> T toObject(String json, Class<T> type) {
        try {
            return GSON.fromJson(json, type);
        } catch (Exception e) {
            return null;
        }
    }
}
