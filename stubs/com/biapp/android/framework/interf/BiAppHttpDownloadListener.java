// Stand-in for the biapp framework's download listener.
package com.biapp.android.framework.interf;

public interface BiAppHttpDownloadListener {
    void onStart();

    void onProgress(long total, long current, double percent);

    void onCompleted();

    void onError(Throwable e);
}
