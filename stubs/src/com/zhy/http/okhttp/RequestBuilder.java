/*
 * Replacement for the okhttputils library (com.zhy.http.okhttp), which is not served here.
 * Written from the SDK's callers; only the members they use.
 */
package com.zhy.http.okhttp;

import java.util.Map;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.Request;

/**
 * Collects a request's url, headers, params and tag; build() turns them into a RequestCall.
 */
public class RequestBuilder {

    private final boolean post;
    private String url;
    private Map<String, String> headers;
    private Map<String, String> params;
    private Object tag;

    RequestBuilder(boolean post) {
        this.post = post;
    }

    public RequestBuilder url(String url) {
        this.url = url;
        return this;
    }

    public RequestBuilder headers(Map<String, String> headers) {
        this.headers = headers;
        return this;
    }

    /**
     * May be null (the SDK passes its callers' maps on unchanged): then no params are sent.
     * Entries with a null value (meta-data a game did not set) are left out, here and in headers,
     * since okhttp3 refuses null values.
     */
    public RequestBuilder params(Map<String, String> params) {
        this.params = params;
        return this;
    }

    public RequestBuilder tag(Object tag) {
        this.tag = tag;
        return this;
    }

    public RequestCall build() {
        Request.Builder builder = new Request.Builder().tag(tag);
        if (headers != null) {
            for (Map.Entry<String, String> header : headers.entrySet()) {
                if (header.getValue() != null) {
                    builder.header(header.getKey(), header.getValue());
                }
            }
        }
        if (post) {
            FormBody.Builder form = new FormBody.Builder();
            if (params != null) {
                for (Map.Entry<String, String> param : params.entrySet()) {
                    if (param.getValue() != null) {
                        form.add(param.getKey(), param.getValue());
                    }
                }
            }
            builder.url(url).post(form.build());
        } else {
            HttpUrl.Builder query = HttpUrl.get(url).newBuilder();
            if (params != null) {
                for (Map.Entry<String, String> param : params.entrySet()) {
                    if (param.getValue() != null) {
                        query.addQueryParameter(param.getKey(), param.getValue());
                    }
                }
            }
            builder.url(query.build());
        }
        return new RequestCall(builder.build());
    }
}
