package com.dream.lib.http.callback;

/**
 * Callback of one HTTP request, called on the main thread.
 */
public interface HttpResponseCallback<T> {

    /** The body parsed into the requested class; never null. */
    void onSuccess(int statusCode, T result);

    /**
     * @param errorCode -1 for no connection / IO error, the HTTP status for a non-2xx response,
     *                  or another negative code when the body could not be parsed
     */
    void onFailure(int errorCode, String reason, T result);
}
