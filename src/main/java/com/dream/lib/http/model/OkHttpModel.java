/*
 * Sends asynchronous OkHttp requests (JSON POST, GET or empty POST, multipart upload with
 * progress) through one shared client, parses a 2xx body with Gson into the caller's class, and
 * posts the outcome to the main thread. Each request passes through enqueue, which records its
 * Call in calls; deliver removes it on the main thread and drops the callback if cancelRequest
 * cancelled the call in the meantime. Errors map to -1 for IO failures, to the HTTP status for
 * non-2xx replies, and to PARSE_ERROR for bodies that are unreadable as JSON or empty. The upload
 * listener is read at each write, so it can be replaced during an upload.
 */
package com.dream.lib.http.model;

import android.os.Handler;
import android.os.Looper;

import com.dream.lib.http.callback.HttpResponseCallback;
import com.dream.lib.http.callback.UploadListener;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;

/**
 * OkHttp implementation of HttpModel. All models share one OkHttpClient; the response body is
 * parsed with Gson into the requested class and handed to the callback on the main thread.
 */
public class OkHttpModel extends HttpModel {

    /**
     * JSON sets the UTF-8 charset, so string bodies are encoded as UTF-8.
     */
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    /**
     * Generic binary type for the file part.
     */
    private static final MediaType OCTET_STREAM = MediaType.parse("application/octet-stream");
    /** 响应体无法解析（或为空）时的错误码；-1 留给无网络 */
    private static final int PARSE_ERROR = -2;

    /**
     * Static, so every instance and subclass shares one connection pool and dispatcher.
     */
    private static final OkHttpClient client = new OkHttpClient();
    /**
     * Gson instances are thread-safe, so one instance serves every OkHttp callback thread.
     */
    private static final Gson gson = new Gson();
    private static OkHttpModel instance;

    /**
     * Bound to the main looper, so results reach the UI thread whichever thread sent the request
     * or received the response.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /** 本model尚未回调的请求 */
    private final Set<Call> calls = new HashSet<>();
    /**
     * volatile because it is set from the caller's thread and read on OkHttp's writer thread
     * during an upload.
     */
    private volatile UploadListener uploadListener;

    /**
     * 初始化共享的OkHttpClient
     */
    public static synchronized OkHttpModel getInstance() {
        // Lazily creates the shared model; a subclass built with new gets its own calls set and
        // handler but still uses the static client.
        if (instance == null) {
            instance = new OkHttpModel();
        }
        return instance;
    }

    /**
     * Hook for subclasses to add headers; called for every request before it is built.
     */
    protected Request.Builder setRequestHeader(Request.Builder builder) {
        // Default adds no headers.
        return builder;
    }

    @Override
    protected <T> void sendAsyncRequest(String url, String jsonBody, Class<T> clazz, HttpResponseCallback<T> callback) {
        // The string is encoded with the charset in JSON (UTF-8).
        enqueue(new Request.Builder().url(url).post(RequestBody.create(JSON, jsonBody)), clazz, callback);
    }

    @Override
    protected <T> void sendAsyncRequest(HttpMethod method, String url, Class<T> clazz, HttpResponseCallback<T> callback) {
        Request.Builder builder = new Request.Builder().url(url);
        if (method == HttpMethod.POST) {
            // OkHttp requires a body for POST, so an empty byte array is sent; with a null media
            // type, no Content-Type header is set.
            builder.post(RequestBody.create(null, new byte[0]));
        }
        enqueue(builder, clazz, callback);
    }

    @Override
    protected <T> void sendAsyncRequest(String url, String jsonParams, File file, Class<T> clazz, HttpResponseCallback<T> callback) {
        MultipartBody.Builder body = new MultipartBody.Builder().setType(MultipartBody.FORM);
        // If jsonParams is not a JSON object, parsing throws here on the caller's thread, before
        // anything is queued or recorded.
        for (Map.Entry<String, JsonElement> e : JsonParser.parseString(jsonParams).getAsJsonObject().entrySet()) {
            JsonElement value = e.getValue();
            // Primitives send their raw text (the string abc rather than "abc"), while arrays,
            // objects and JSON null are sent as their JSON text, e.g. [1,2] or null.
            body.addFormDataPart(e.getKey(), value.isJsonPrimitive() ? value.getAsString() : value.toString());
        }
        // The file part is wrapped so its bytes are counted as OkHttp writes them.
        body.addFormDataPart("file", file.getName(), progressBody(RequestBody.create(OCTET_STREAM, file)));
        enqueue(new Request.Builder().url(url).post(body.build()), clazz, callback);
    }

    @Override
    public void cancelRequest() {
        // Cancelled calls stay in the set; each one is removed when its failure passes through
        // deliver. Locked because enqueue and deliver touch the set too.
        synchronized (calls) {
            for (Call call : calls) {
                call.cancel();
            }
        }
    }

    @Override
    public void setUploadListener(UploadListener listener) {
        this.uploadListener = listener;
    }

    private <T> void enqueue(Request.Builder builder, final Class<T> clazz, final HttpResponseCallback<T> callback) {
        // The subclass hook runs before build, so any headers it adds apply to this request.
        Call call = client.newCall(setRequestHeader(builder).build());
        synchronized (calls) {
            // Recorded before enqueue, so a cancelRequest issued right after sending can still
            // reach the call.
            calls.add(call);
        }
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Covers no connection, timeouts and cancellation; cancelled calls are then
                // filtered out in deliver.
                fail(call, callback, -1, e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                final int code = response.code();
                if (!response.isSuccessful()) {
                    // The error body is closed unread because it is not parsed; the status message
                    // stays available, e.g. 404 gives "HTTP 404 Not Found".
                    response.close();
                    deliver(call, () -> callback.onFailure(code, "HTTP " + code + " " + response.message(), null));
                    return;
                }
                final T result;
                // try-with-resources closes the body after string() has read it in full.
                try (ResponseBody body = response.body()) {
                    result = gson.fromJson(body.string(), clazz);
                } catch (IOException e) {
                    // A stream that breaks during the read is reported like a network error.
                    fail(call, callback, -1, e);
                    return;
                } catch (JsonParseException e) {
                    // Malformed JSON or a JSON shape that does not match clazz.
                    fail(call, callback, PARSE_ERROR, e);
                    return;
                }
                // Gson returns null for an empty body or a literal null; this branch keeps null
                // away from onSuccess.
                if (result == null) {
                    deliver(call, () -> callback.onFailure(PARSE_ERROR, "empty response body", null));
                } else {
                    deliver(call, () -> callback.onSuccess(code, result));
                }
            }
        });
    }

    private <T> void fail(Call call, HttpResponseCallback<T> callback, int code, Exception e) {
        // Some exceptions carry no message; toString then gives at least the class name.
        String reason = e.getMessage() != null ? e.getMessage() : e.toString();
        deliver(call, () -> callback.onFailure(code, reason, null));
    }

    /**
     * Runs the callback on the main thread, unless the call was cancelled in the meantime.
     */
    private void deliver(final Call call, final Runnable callback) {
        // Removal happens on the main thread as well, so the set is cleaned up even when the
        // callback is dropped.
        mainHandler.post(() -> {
            synchronized (calls) {
                calls.remove(call);
            }
            // Checked at delivery rather than at completion, so a cancel between receiving the
            // response and running this post still suppresses the callback.
            if (!call.isCanceled()) {
                callback.run();
            }
        });
    }

    /**
     * Wraps the file body so the bytes written go to the upload listener current at write time.
     */
    private RequestBody progressBody(final RequestBody body) {
        return new RequestBody() {
            @Override
            public MediaType contentType() {
                return body.contentType();
            }

            @Override
            public long contentLength() throws IOException {
                return body.contentLength();
            }

            @Override
            public void writeTo(BufferedSink sink) throws IOException {
                // Read once per write; for a file body this is the file length, used as the total
                // in every progress report.
                final long total = contentLength();
                // The forwarding sink sees each chunk as it passes to the real sink; Okio.buffer
                // lets the file body write into it.
                BufferedSink counting = Okio.buffer(new ForwardingSink(sink) {
                    private long written;

                    @Override
                    public void write(Buffer source, long byteCount) throws IOException {
                        super.write(source, byteCount);
                        // Running total: chunks of 8192, 8192 and 3616 bytes report 8192, 16384
                        // and 20000, with done true only at 20000 for a 20000-byte file.
                        written += byteCount;
                        // Read once into a local, so a concurrent setUploadListener(null) cannot
                        // clear it between the check and the call.
                        UploadListener listener = uploadListener;
                        if (listener != null) {
                            listener.uploadLength(written, total, written == total);
                        }
                    }
                });
                body.writeTo(counting);
                // Pushes out the bytes still held in the wrapper's buffer; without it the last
                // chunk would never reach the sink or the listener.
                counting.flush();
            }
        };
    }
}
