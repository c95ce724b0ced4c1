/*
 * Fetches the bytes of a GlideUrl through the shared OkHttp client and request builder from
 * HttpUtils, copying the URL's headers onto the request. loadData runs the call synchronously on
 * the caller's thread and returns the body stream wrapped with its declared length. cleanup then
 * closes that stream and body. cancel can stop the call from another thread while loadData runs,
 * which is why the call field is volatile.
 */
package com.cytaza.android2.glide;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.util.ContentLengthInputStream;
import com.cytaza.android2.MainApplication;
import com.cytaza.android2.utils.HttpUtils;
import com.squareup.okhttp.Call;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.squareup.okhttp.ResponseBody;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

import javax.inject.Inject;

/**
 * Fetches a GlideUrl over the network with the project's OkHttp client and headers.
 */
public class DpsOkHttpFetcher implements DataFetcher<InputStream> {

    @Inject
    HttpUtils _httpUtils;

    private final GlideUrl _url;
    /**
     * Volatile because cancel may read it from another thread while loadData is still inside
     * execute().
     */
    private volatile Call _call = null;
    private ResponseBody _body = null;
    private InputStream _stream = null;

    public DpsOkHttpFetcher(GlideUrl url) {
        _url = url;
        // Fills _httpUtils from the application graph; loadData depends on it, so injection
        // happens at construction.
        MainApplication.getApplication().getApplicationGraph().inject(this);
    }

    @Override
    public InputStream loadData(Priority priority) throws Exception {
        Request.Builder builder = _httpUtils.createRequestBuilder().url(_url.toStringUrl());
        for (Map.Entry<String, String> header : _url.getHeaders().entrySet()) {
            builder.addHeader(header.getKey(), header.getValue());
        }
        _call = _httpUtils.getHttpClient().newCall(builder.build());
        Response response = _call.execute();
        // Kept before the success check so cleanup can still close the body of a failed response.
        _body = response.body();
        if (!response.isSuccessful()) {
            throw new IOException("Request failed with code: " + response.code());
        }
        _stream = ContentLengthInputStream.obtain(_body.byteStream(), _body.contentLength());
        return _stream;
    }

    @Override
    public void cleanup() {
        try {
            if (_stream != null) {
                _stream.close();
            }
            if (_body != null) {
                _body.close();
            }
        } catch (IOException e) {
            // Nothing is left to release.
        }
    }

    @Override
    public String getId() {
        // Glide uses this as the fetch's cache id, taken from the URL's cache key.
        return _url.getCacheKey();
    }

    @Override
    public void cancel() {
        // Read once into a local so the null check and the cancel act on the same call.
        Call call = _call;
        if (call != null) {
            call.cancel();
        }
    }
}
