// Stand-in for the biapp framework's HTTP helper: form POSTs and file downloads with OkHttp on Rx schedulers.
package com.biapp.android.framework.http;

import com.biapp.android.framework.interf.BiAppHttpDownloadListener;
import com.biapp.android.framework.interf.BiAppHttpResponseLintener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class BiAppHttpUtil {
    private static final BiAppHttpUtil sInstance = new BiAppHttpUtil();
    /** Full size of each file being downloaded, by path, once the server has told it. */
    private static final Map<String, Long> sTotals = new ConcurrentHashMap<>();
    private final OkHttpClient mClient = new OkHttpClient();

    public static BiAppHttpUtil getInstance() {
        return sInstance;
    }

    /** Posts the parameters as a form; the answer's body arrives on the main thread. */
    public Subscription doPost(final String url, final Map<String, String> params, final BiAppHttpResponseLintener listener) {
        listener.onStart();
        return Observable.fromCallable(() -> {
            FormBody.Builder form = new FormBody.Builder();
            for (Map.Entry<String, String> param : params.entrySet()) {
                form.add(param.getKey(), param.getValue() == null ? "" : param.getValue());
            }
            try (Response response = mClient.newCall(new Request.Builder().url(url).post(form.build()).build()).execute()) {
                if (!response.isSuccessful()) {
                    throw new IOException("HTTP " + response.code());
                }
                return response.body().string();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(listener::onResponse, listener::onError, listener::onCompleted);
    }

    /** Downloads url into file, from where a partial file stops when resume is set. */
    public Subscription download(final String url, final File file, final boolean resume, final BiAppHttpDownloadListener listener) {
        listener.onStart();
        return Observable.create((Subscriber<? super long[]> subscriber) -> {
            long done = resume && file.exists() ? file.length() : 0;
            Request.Builder request = new Request.Builder().url(url);
            if (done > 0) {
                request.header("Range", "bytes=" + done + "-");
            }
            try (Response response = mClient.newCall(request.build()).execute()) {
                if (!response.isSuccessful()) {
                    throw new IOException("HTTP " + response.code());
                }
                if (response.code() != 206) {
                    done = 0;
                }
                long total = done + response.body().contentLength();
                sTotals.put(file.getAbsolutePath(), total);
                file.getParentFile().mkdirs();
                try (InputStream in = response.body().byteStream();
                     OutputStream out = new FileOutputStream(file, done > 0)) {
                    byte[] buffer = new byte[8192];
                    for (int read; (read = in.read(buffer)) != -1 && !subscriber.isUnsubscribed(); ) {
                        out.write(buffer, 0, read);
                        done += read;
                        subscriber.onNext(new long[]{total, done});
                    }
                }
                subscriber.onCompleted();
            } catch (IOException e) {
                subscriber.onError(e);
            }
        }).onBackpressureLatest()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(progress -> listener.onProgress(progress[0], progress[1], progress[0] > 0 ? progress[1] * 100.0 / progress[0] : 0),
                        listener::onError, listener::onCompleted);
    }

    /** The share (0 to 100) of the file already on disk, when its full size is known. */
    public static double getDownloadStartPercent(File file) {
        Long total = sTotals.get(file.getAbsolutePath());
        return total == null || total <= 0 || !file.exists() ? 0 : file.length() * 100.0 / total;
    }
}
