/*
 * Describes one cloud request that is assembled through the nested Builder and then read by the
 * transports. build() copies the builder's lists into unmodifiable ones, so later builder calls
 * don't change a request already built. One builder can produce several requests.
 */
package com.xiaomi.smarthome.core.entity.net;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * One cloud API request: HTTP method, path under the API host, query/form parameters and headers.
 */
public class NetRequest {
    private final String mMethod;
    private final String mPath;
    private final List<KeyValuePair> mQueries;
    private final List<KeyValuePair> mHeaders;

    private NetRequest(Builder builder) {
        mMethod = builder.mMethod;
        mPath = builder.mPath;
        // Copying before wrapping detaches the request from the builder's lists; callers get
        // read-only views, and add() on them throws UnsupportedOperationException.
        mQueries = Collections.unmodifiableList(new ArrayList<>(builder.mQueries));
        mHeaders = Collections.unmodifiableList(new ArrayList<>(builder.mHeaders));
    }

    public String getMethod() {
        return mMethod;
    }

    public String getPath() {
        return mPath;
    }

    public List<KeyValuePair> getQueries() {
        return mQueries;
    }

    public List<KeyValuePair> getHeaders() {
        return mHeaders;
    }

    public static class Builder {
        /**
         * Defaults are POST and an empty path, so a request built without method() is sent as a
         * form POST by SmartHomeOpenApi.
         */
        private String mMethod = "POST";
        private String mPath = "";
        private final List<KeyValuePair> mQueries = new ArrayList<>();
        private final List<KeyValuePair> mHeaders = new ArrayList<>();

        public Builder method(String method) {
            mMethod = method;
            return this;
        }

        public Builder path(String path) {
            mPath = path;
            return this;
        }

        /**
         * Appends in order and ignores null, so a caller can pass an optional list straight
         * through, as RouterApi does with a request's queries and headers.
         */
        public Builder addQueries(List<KeyValuePair> queries) {
            if (queries != null) {
                mQueries.addAll(queries);
            }
            return this;
        }

        public Builder addHeaders(List<KeyValuePair> headers) {
            if (headers != null) {
                mHeaders.addAll(headers);
            }
            return this;
        }

        public NetRequest build() {
            return new NetRequest(this);
        }
    }
}
