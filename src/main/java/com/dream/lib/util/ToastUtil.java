/*
 * Shows a short toast with the global context, running it directly on the main thread and
 * otherwise posting it to the main looper, since a toast needs a thread with a looper.
 */
package com.dream.lib.util;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * Toast 工具，可在任意线程调用（非主线程时切到主线程显示）
 */
public class ToastUtil {

    public static void showToast(final String msg) {
        Runnable show = new Runnable() {
            @Override
            public void run() {
                Toast.makeText(UIUtil.getContext(), msg, Toast.LENGTH_SHORT).show();
            }
        };
        if (Looper.myLooper() == Looper.getMainLooper()) {
            show.run();
        } else {
            new Handler(Looper.getMainLooper()).post(show);
        }
    }
}
