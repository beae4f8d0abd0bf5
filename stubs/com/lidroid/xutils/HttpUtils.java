// Stand-in for xUtils' HttpUtils: file downloads, run by the biapp HTTP stand-in's OkHttp download.
package com.lidroid.xutils;

import com.biapp.android.framework.http.BiAppHttpUtil;
import com.biapp.android.framework.interf.BiAppHttpDownloadListener;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;

public class HttpUtils {

    /** Downloads url into target (resuming a partial target when autoResume is set); the target keeps its name. */
    public HttpHandler<File> download(String url, String target, boolean autoResume, boolean autoRename,
                                      final RequestCallBack<File> callBack) {
        final File file = new File(target);
        return new HttpHandler<>(BiAppHttpUtil.getInstance().download(url, file, autoResume, new BiAppHttpDownloadListener() {
            @Override
            public void onStart() {
            }

            @Override
            public void onProgress(long total, long current, double percent) {
                callBack.onLoading(total, current, false);
            }

            @Override
            public void onCompleted() {
                callBack.onSuccess(new ResponseInfo<>(file));
            }

            @Override
            public void onError(Throwable e) {
                callBack.onFailure(new HttpException(e), e.getMessage());
            }
        }));
    }
}
