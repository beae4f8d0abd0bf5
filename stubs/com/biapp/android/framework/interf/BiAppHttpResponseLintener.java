// Stand-in for the biapp framework's HTTP response listener.
package com.biapp.android.framework.interf;

public interface BiAppHttpResponseLintener {
    void onStart();

    void onResponse(String response);

    void onError(Throwable e);

    void onCompleted();
}
