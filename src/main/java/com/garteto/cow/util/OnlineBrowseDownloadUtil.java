/*
 * Streams an HTTP download straight into a cache file and reports the outcome through a listener
 * kept per instance, while one OkHttp client is shared by all instances. downLoadFile enqueues the
 * call and returns at once; the listener field is read only when OkHttp calls back, so it must be
 * set by then. A download ends in onFailure or onSuccess, with onDownloading calls in between.
 */
package com.garteto.cow.util;

import com.dream.lib.util.FileUtil;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Downloads a file into FileUtil.getCacheDir() + fileName. The listener is called on OkHttp's
 * thread, with progress in percent.
 */
public class OnlineBrowseDownloadUtil {
    private static final OkHttpClient client = new OkHttpClient();
    private DownloadListener listener;

    public interface DownloadListener {
        void onSuccess();

        void onDownloading(int progress);

        void onFailure();
    }

    public void setDownloadListener(DownloadListener listener) {
        this.listener = listener;
    }

    public void downLoadFile(String url, final String fileName) {
        client.newCall(new Request.Builder().url(url).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                listener.onFailure();
            }

            @Override
            public void onResponse(Call call, Response response) {
                try (Response r = response; InputStream in = r.body().byteStream();
                     OutputStream out = new FileOutputStream(FileUtil.getCacheDir() + fileName)) {
                    if (!r.isSuccessful()) throw new IOException("HTTP " + r.code());
                    // contentLength is -1 when the length is unknown, and progress is then
                    // skipped; e.g. 8192 of 20000 bytes gives 8192*100/20000 = 40, computed in
                    // long.
                    long total = r.body().contentLength(), done = 0;
                    byte[] buf = new byte[8192];
                    for (int n; (n = in.read(buf)) != -1; ) {
                        out.write(buf, 0, n);
                        done += n;
                        if (total > 0) listener.onDownloading((int) (done * 100 / total));
                    }
                } catch (IOException e) {
                    listener.onFailure();
                    return;
                }
                // Runs only after the try block has closed the file, so the data is written out
                // before success is reported.
                listener.onSuccess();
            }
        });
    }
}
