package com.dream.lib.http.callback;

/**
 * Upload progress of a file part, called on OkHttp's writer thread.
 */
public interface UploadListener {

    void uploadLength(long currentBytes, long totalBytes, boolean done);
}
