/*
 * Callback that receives a result code, a message and a typed payload.
 */
package com.renmevex.segs.sterm.callback;

public interface OnDncpOperateResult<T> {
    void onResult(int resultCode, String msg, T data);
}
