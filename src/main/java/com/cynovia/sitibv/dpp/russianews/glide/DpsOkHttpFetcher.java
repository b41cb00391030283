/*
 * Glide runs loadData to get an image's bytes: it builds an OkHttp request from the URL and its
 * headers, runs it synchronously on the injected client, and returns the body stream. That stream
 * and body stay in fields until Glide calls cleanup after reading. The call is volatile because
 * cancel can run on another thread while loadData blocks.
 */
package com.cynovia.sitibv.dpp.russianews.glide;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.model.GlideUrl;
import com.cynovia.sitibv.dpp.russianews.MainApplication;
import com.squareup.okhttp.Call;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.squareup.okhttp.ResponseBody;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

import javax.inject.Inject;

/**
 * Fetches the image at a Glide URL with the app's shared OkHttpClient, sending the URL's headers.
 * A response that is not successful fails the load.
 */
public class DpsOkHttpFetcher implements DataFetcher<InputStream> {

    @Inject
    OkHttpClient _httpClient;

    private final GlideUrl _url;
    private volatile Call _call = null;
    private ResponseBody _responseBody = null;
    private InputStream _stream = null;

    public DpsOkHttpFetcher(GlideUrl url) {
        _url = url;
        // Injection fills _httpClient here, so the client is ready before loadData first uses it.
        MainApplication.getApplication().getApplicationGraph().inject(this);
    }

    @Override
    public InputStream loadData(Priority priority) throws Exception {
        Request.Builder requestBuilder = new Request.Builder().url(_url.toStringUrl());
        for (Map.Entry<String, String> header : _url.getHeaders().entrySet()) {
            requestBuilder.addHeader(header.getKey(), header.getValue());
        }

        _call = _httpClient.newCall(requestBuilder.build());
        Response response = _call.execute();
        // The body is kept before the status check so that cleanup still closes it when a failed
        // response throws.
        _responseBody = response.body();
        if (!response.isSuccessful()) {
            throw new IOException("Request failed with code: " + response.code());
        }

        _stream = _responseBody.byteStream();
        return _stream;
    }

    /**
     * Close errors are ignored.
     */
    @Override
    public void cleanup() {
        try {
            if (_stream != null) {
                _stream.close();
            }
            if (_responseBody != null) {
                _responseBody.close();
            }
        } catch (IOException ignore) {
        }
    }

    @Override
    public String getId() {
        return _url.getCacheKey();
    }

    @Override
    public void cancel() {
        // The volatile field is read once so the null check and cancel act on the same call;
        // before loadData sets it, cancel does nothing.
        Call call = _call;
        if (call != null) {
            call.cancel();
        }
    }
}
