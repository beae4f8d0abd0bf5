// Stand-in for okhttplib's OkHttp helper: blocking GETs.
package com.okhttplib;

import java.nio.charset.Charset;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class OkHttpUtil {
    private static final OkHttpClient sClient = new OkHttpClient();

    /**
     * Ignores the requester, whose lifecycle the library binds its requests to.
     */
    public static OkHttpUtil getDefault(Object requester) {
        return new OkHttpUtil();
    }

    public void doGetSync(HttpInfo info) {
        try (Response response = sClient.newCall(new Request.Builder().url(info.url).build()).execute()) {
            info.retDetail = new String(response.body().bytes(), Charset.forName(info.responseEncoding));
        } catch (Exception e) {
            info.retDetail = e.toString();
        }
    }
}
