// Stand-in for the biapp framework's base Application (its analytics service is not rebuilt: the key and channel are read, not sent).
package com.biapp.android.framework.component;

import android.app.Application;
import android.util.Log;

public abstract class BiApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d("BiApplication", "analytics key=" + setUMAppKey() + " channel=" + setUMChannelId());
    }

    protected abstract String setUMAppKey();

    protected abstract String setUMChannelId();
}
