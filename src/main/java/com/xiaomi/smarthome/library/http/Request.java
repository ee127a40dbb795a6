/*
 * Immutable method and URL pair built through Builder, which HttpApi reads to form its call.
 */
package com.xiaomi.smarthome.library.http;

/**
 * A plain HTTP request: method and full URL.
 */
public class Request {
    private final String mMethod;
    private final String mUrl;

    private Request(Builder builder) {
        mMethod = builder.mMethod;
        mUrl = builder.mUrl;
    }

    public String getMethod() {
        return mMethod;
    }

    public String getUrl() {
        return mUrl;
    }

    public static class Builder {
        /**
         * The method is GET unless method() is called; the URL has no default and stays null until
         * url() sets it.
         */
        private String mMethod = "GET";
        private String mUrl;

        public Builder method(String method) {
            mMethod = method;
            return this;
        }

        public Builder url(String url) {
            mUrl = url;
            return this;
        }

        public Request build() {
            return new Request(this);
        }
    }
}
