// Stand-in for the point-reading module's preferences helper.
package com.school.spot.reading.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedHandler {
    private static final SharedHandler sInstance = new SharedHandler();
    private SharedPreferences mShared;

    public static SharedHandler getShared() {
        return sInstance;
    }

    public void init(Context context) {
        mShared = context.getSharedPreferences("spot_reading", Context.MODE_PRIVATE);
    }

    public String getValue(String key) {
        return mShared.getString(key, "");
    }

    public void setValue(String key, String value) {
        mShared.edit().putString(key, value).apply();
    }

    public void setValue(String key, boolean value) {
        mShared.edit().putBoolean(key, value).apply();
    }

    public boolean getBooleanValue(String key, boolean defValue) {
        return mShared.getBoolean(key, defValue);
    }
}
