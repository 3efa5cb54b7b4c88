package com.dream.lib.http.model;

import com.dream.lib.http.callback.HttpResponseCallback;
import com.dream.lib.http.callback.UploadListener;

import java.io.File;

/**
 * Request contract of the models. Callbacks are delivered on the main thread.
 */
public abstract class HttpModel {

    public enum HttpMethod {
        GET, POST
    }

    /**
     * POST of a JSON body (application/json; charset=utf-8).
     */
    protected abstract <T> void sendAsyncRequest(String url, String jsonBody, Class<T> clazz, HttpResponseCallback<T> callback);

    /**
     * GET, or POST with an empty body.
     */
    protected abstract <T> void sendAsyncRequest(HttpMethod method, String url, Class<T> clazz, HttpResponseCallback<T> callback);

    /**
     * Multipart POST: each key of the JSON object becomes a form field, the file goes in the part "file".
     */
    protected abstract <T> void sendAsyncRequest(String url, String jsonParams, File file, Class<T> clazz, HttpResponseCallback<T> callback);

    /**
     * Cancels the requests in flight; none of them calls back afterwards.
     */
    public abstract void cancelRequest();

    /**
     * Listener for the progress of the upload being written; it may be set after the upload started.
     */
    public abstract void setUploadListener(UploadListener listener);
}
