/*
 * Single-method callback that delivers one typed result value.
 */
package com.renmevex.segs.sterm.callback;

public interface OnResult<T> {
    void onResult(T data);
}
