/*
 * Callback that reports whether a timeout happened, together with typed data.
 */
package com.renmevex.segs.sterm.callback;

public interface OnTimeoutResult<T> {
    void onResult(boolean hasTimeout, T data);
}
