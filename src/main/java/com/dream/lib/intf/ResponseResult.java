package com.dream.lib.intf;

/**
 * Result of a model call, delivered on the main thread.
 */
public interface ResponseResult {

    void resSuccess(Object res);

    /**
     * @param code -1 means no network; otherwise an HTTP status or another error code
     */
    void resFailure(int code, String reason);
}
