/*
 * Exercises OkHttpModel against a local MockWebServer under Robolectric: each test queues or
 * dispatches responses, sends requests through the model and waits for the callback. The Result
 * helper records the one callback it may receive and the thread it came on, and await() pumps the
 * main looper so posted callbacks run. The tests check the request that reached the server as well
 * as the code, reason and parsed bean handed back.
 */
package com.dream.lib.http.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.dream.lib.http.callback.HttpResponseCallback;
import com.dream.lib.http.callback.UploadListener;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Date;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import okhttp3.Request;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.QueueDispatcher;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.mockwebserver.SocketPolicy;

/**
 * OkHttpModel against MockWebServer: request forms, parsing, failure codes, cancel, upload progress.
 */
@RunWith(RobolectricTestRunner.class)
public class OkHttpModelTest {

    /**
     * code is a JSON number while Envelope.code is a String, and the time carries a +08:00 offset,
     * so a pass shows number-to-string conversion and offset-aware date parsing.
     */
    private static final String BODY = "{\"code\":0,\"data\":{\"time\":\"2026-12-16T08:30:00+08:00\"}}";
    /** 2026-12-16T00:30:00Z */
    private static final long TIME = 1797381000000L;

    public static class Stamp {
        public Date time;
    }

    public static class Envelope<D> {
        public String code;
        public D data;
    }

    /** data is typed through the superclass, like the app's result beans. */
    public static class StampBean extends Envelope<Stamp> {
    }

    /** Adds a header in the hook, the way BaseModel adds the token. */
    static class TestModel extends OkHttpModel {
        @Override
        protected Request.Builder setRequestHeader(Request.Builder builder) {
            // Every request in the first test must carry this header, showing the hook runs for
            // each request form.
            return builder.addHeader("token", "t1");
        }
    }

    /** Records the callback and whether it ran on the main thread. */
    static class Result<T> implements HttpResponseCallback<T> {
        /**
         * Boxed so null means no callback yet; await polls it.
         */
        Integer code;
        String reason;
        T value;
        boolean onMain;

        @Override
        public void onSuccess(int statusCode, T result) {
            record(statusCode, null, result);
        }

        @Override
        public void onFailure(int errorCode, String reason, T result) {
            record(errorCode, reason, result);
        }

        private void record(int errorCode, String reason, T result) {
            // Fails if a second callback of either kind arrives.
            assertNull("called twice", code);
            code = errorCode;
            this.reason = reason;
            value = result;
            // Checked by await, since callbacks must be delivered on the main thread.
            onMain = Looper.myLooper() == Looper.getMainLooper();
        }
    }

    /**
     * JUnit makes a new instance per test, so each test gets its own server and model.
     */
    private final MockWebServer server = new MockWebServer();
    private final TestModel model = new TestModel();

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    /** Runs the main looper until the callback has come, for at most 5 s. */
    private static <T> Result<T> await(Result<T> result) throws InterruptedException {
        // 500 rounds of 10 ms give the 5 s limit; idling the main looper runs any callback the
        // model has posted.
        for (int i = 0; i < 500 && result.code == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNotNull("no callback", result.code);
        assertTrue(result.onMain);
        return result;
    }

    private Result<StampBean> get(String url) throws InterruptedException {
        Result<StampBean> result = new Result<>();
        model.sendAsyncRequest(HttpModel.HttpMethod.GET, url, StampBean.class, result);
        return await(result);
    }

    private static void assertParsed(Result<StampBean> result) {
        assertEquals(200, (int) result.code);
        assertEquals("0", result.value.code);
        assertEquals(TIME, result.value.data.time.getTime());
    }

    @Test
    public void requestFormsSendTheirBodyAndParseTheBean() throws Exception {
        // Responses are served in order, one per request below.
        for (int i = 0; i < 3; i++) server.enqueue(new MockResponse().setBody(BODY));

        Result<StampBean> post = new Result<>();
        // The URL-and-string form posts the string as a JSON body.
        model.sendAsyncRequest(server.url("/json").toString(), "{\"a\":1}", StampBean.class, post);
        assertParsed(await(post));
        RecordedRequest request = server.takeRequest();
        assertEquals("POST", request.getMethod());
        assertEquals("application/json; charset=utf-8", request.getHeader("Content-Type"));
        assertEquals("{\"a\":1}", request.getBody().readUtf8());
        assertEquals("t1", request.getHeader("token"));

        assertParsed(get(server.url("/get").toString()));
        request = server.takeRequest();
        assertEquals("GET", request.getMethod());
        assertEquals("t1", request.getHeader("token"));

        Result<StampBean> empty = new Result<>();
        // The method form with POST and no body argument sends a zero-length body.
        model.sendAsyncRequest(HttpModel.HttpMethod.POST, server.url("/empty").toString(), StampBean.class, empty);
        assertParsed(await(empty));
        request = server.takeRequest();
        assertEquals("POST", request.getMethod());
        assertEquals(0, request.getBodySize());
        assertEquals("t1", request.getHeader("token"));
    }

    @Test
    public void uploadSendsFieldsAndFileAndReportsProgressToListenerSetAfterTheCall() throws Exception {
        // The server answers "100 Continue" (and so lets the body be written) only once the
        // listener is set.
        CountDownLatch listenerSet = new CountDownLatch(1);
        // peek is where the queue dispatcher picks the response, so blocking there holds back the
        // 100 Continue until the latch opens or 5 s pass.
        server.setDispatcher(new QueueDispatcher() {
            @Override
            public MockResponse peek() {
                try {
                    listenerSet.await(5, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    throw new AssertionError(e);
                }
                return super.peek();
            }
        });
        server.enqueue(new MockResponse().setBody(BODY).setSocketPolicy(SocketPolicy.EXPECT_CONTINUE));
        OkHttpModel uploader = new OkHttpModel() {
            @Override
            protected Request.Builder setRequestHeader(Request.Builder builder) {
                // The Expect header makes OkHttp wait for 100 Continue before writing the body, so
                // no upload bytes move before the listener is set.
                return builder.header("Expect", "100-continue");
            }
        };
        File file = File.createTempFile("photo", ".jpg");
        file.deleteOnExit();
        Files.write(file.toPath(), "0123456789".getBytes(StandardCharsets.UTF_8));
        AtomicBoolean done = new AtomicBoolean();
        // Set on every call, so it ends true only if the last report is done with all 10 bytes of
        // the file.
        UploadListener listener = (current, total, isDone) -> done.set(isDone && current == 10 && total == 10);

        Result<StampBean> upload = new Result<>();
        // The JSON fields become form fields and the file a part named "file", as the body checks
        // below show.
        uploader.sendAsyncRequest(server.url("/upload").toString(), "{\"modulesType\":\"100\"}", file, StampBean.class, upload);
        // Set after the call returns; the test requires it to still receive progress.
        uploader.setUploadListener(listener);
        listenerSet.countDown();

        assertParsed(await(upload));
        assertTrue(done.get());
        RecordedRequest request = server.takeRequest();
        assertTrue(request.getHeader("Content-Type").startsWith("multipart/form-data"));
        String body = request.getBody().readUtf8();
        assertTrue(body, body.contains("name=\"modulesType\"") && body.contains("\r\n\r\n100\r\n"));
        assertTrue(body, body.contains("name=\"file\"; filename=\"" + file.getName() + "\"") && body.contains("\r\n\r\n0123456789\r\n"));
    }

    @Test
    public void failuresReportStatusParseErrorOrNoNetwork() throws Exception {
        // Three responses: status 500, a 200 with a non-JSON body, and a 200 with an empty body.
        server.enqueue(new MockResponse().setResponseCode(500));
        server.enqueue(new MockResponse().setBody("not json"));
        server.enqueue(new MockResponse());

        Result<StampBean> result = get(server.url("/500").toString());
        // A non-2xx status is passed on as the code, with no bean.
        assertEquals(500, (int) result.code);
        assertNull(result.value);

        // Unparseable and empty bodies
        for (int i = 0; i < 2; i++) {
            result = get(server.url("/bad").toString());
            // A parse failure is reported with a code other than 200 or -1, plus a reason.
            assertNotEquals(-1, (int) result.code);
            assertNotEquals(200, (int) result.code);
            assertNotNull(result.reason);
            assertNull(result.value);
        }

        // Binding port 0 and closing gives a local port with nothing listening, so the connection
        // is refused.
        ServerSocket closed = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
        closed.close();
        result = get("http://127.0.0.1:" + closed.getLocalPort() + "/");
        // -1 is the code for a request that never got a response.
        assertEquals(-1, (int) result.code);
        assertNull(result.value);
    }

    @Test
    public void cancelRequestSilencesCallsInFlightAndAlreadyAnswered() throws Exception {
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                // /slow is read but never answered, keeping its call in flight.
                return request.getPath().equals("/slow")
                        ? new MockResponse().setSocketPolicy(SocketPolicy.NO_RESPONSE)
                        : new MockResponse().setBody(BODY);
            }
        });
        // Drains anything pending so isIdle below reflects only this test's callback.
        shadowOf(Looper.getMainLooper()).idle();
        Result<StampBean> answered = new Result<>();
        Result<StampBean> inFlight = new Result<>();

        model.sendAsyncRequest(HttpModel.HttpMethod.GET, server.url("/fast").toString(), StampBean.class, answered);
        // Wait until its callback is posted to the main looper, but do not run it
        for (int i = 0; i < 500 && shadowOf(Looper.getMainLooper()).isIdle(); i++) Thread.sleep(10);
        // Fails if the fast callback was not posted within 5 s.
        assertFalse(shadowOf(Looper.getMainLooper()).isIdle());
        model.sendAsyncRequest(HttpModel.HttpMethod.GET, server.url("/slow").toString(), StampBean.class, inFlight);
        // Two recorded requests show both calls reached the server before the cancel.
        assertNotNull(server.takeRequest(5, TimeUnit.SECONDS));
        assertNotNull(server.takeRequest(5, TimeUnit.SECONDS));

        model.cancelRequest();
        // Gives background threads time to post any late callbacks; idle then runs whatever was
        // posted.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        // Neither callback ran: cancel also drops a callback already queued on the main looper.
        assertNull(answered.code);
        assertNull(inFlight.code);
    }
}
