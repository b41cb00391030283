/*
 * Downloads a server's articles.json over HTTP on the injected background executor and parses it
 * into article descriptors, while the calling thread waits on a one-count latch. The worker stores
 * the parsed list in an instance field, and the caller reads that field once the latch is
 * released.
 */
package com.cynovia.sitibv.dpp.russianews.utils;

import com.cynovia.sitibv.dpp.russianews.model.vo.ArticleDescriptor;
import com.cynovia.sitibv.dpp.russianews.utils.concurrent.BackgroundExecutor;
import com.squareup.okhttp.Call;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.squareup.okhttp.ResponseBody;

import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;

import javax.inject.Inject;

public class DownloadAndParseArticlesJsonOperation {

    @Inject
    HttpUtils _httpUtils;
    @Inject
    ArticlesJsonParser _articlesJsonParser;
    @Inject
    BackgroundExecutor _executor;

    /**
     * Written by the worker thread and read by the caller after the latch wait. It is assigned
     * only on a successful response, so a failed request leaves its earlier value, which is null
     * on a fresh instance.
     */
    private ArrayList<ArticleDescriptor> _articleDescriptors;

    /* Runs the download on the background executor and blocks until it has finished */
    public ArrayList<ArticleDescriptor> execute(final String server) {
        final CountDownLatch _latch = new CountDownLatch(1);
        _executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // The server string goes between the http scheme and the fixed path, so it may
                    // carry a port, as in host:8080.
                    final String articlesUrl = "http://" + server + "/articles.json";
                    Request request = _httpUtils.createRequestBuilder()
                            .url(articlesUrl)
                            .build();

                    OkHttpClient httpClient = _httpUtils.getHttpClient();
                    Call call = httpClient.newCall(request);
                    Response response = null;
                    try{
                        response = call.execute();
                        ResponseBody body = response.body();
                        try {
                            if (response.isSuccessful()) {
                                _articleDescriptors = _articlesJsonParser.parse(body.byteStream());
                            }
                        } finally {
                            try {
                                if (body != null) {
                                    body.close();
                                }
                            } catch (IOException e) {
                            }
                        }
                    }
                    catch (IOException e){

                    }
                } finally {
                    // Counting down in finally releases the caller even when the request or
                    // parsing throws; without it, execute would block forever.
                    _latch.countDown();
                }
            }
        });

        try {
            _latch.await();
        }
        catch (InterruptedException e){
            // Restores the interrupt flag; the method then returns the field at once, which may
            // not yet hold a result.
            Thread.currentThread().interrupt();
        }
        return _articleDescriptors;
    }
}
