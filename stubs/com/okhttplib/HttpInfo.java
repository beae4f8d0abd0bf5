// Stand-in for okhttplib's request description.
package com.okhttplib;

public class HttpInfo {
    String url;
    String responseEncoding = "UTF-8";
    String retDetail;

    public static Builder Builder() {
        return new Builder();
    }

    /** The answer's body, or the error's text. */
    public String getRetDetail() {
        return retDetail;
    }

    public static class Builder {
        private final HttpInfo mInfo = new HttpInfo();

        public Builder setUrl(String url) {
            mInfo.url = url;
            return this;
        }

        public Builder setResponseEncoding(String encoding) {
            mInfo.responseEncoding = encoding;
            return this;
        }

        public HttpInfo build() {
            return mInfo;
        }
    }
}
