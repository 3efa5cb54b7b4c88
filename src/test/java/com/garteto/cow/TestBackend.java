package com.garteto.cow;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.dream.lib.intf.ResponseResult;
import com.dream.lib.util.SharedPreferencesUtil;
import com.dream.lib.util.UIUtil;

import java.util.function.Consumer;

import backend.BackendServer;

/**
 * Runs the backend stand-in for the tests and points the app's Urls at it (system property
 * cow.server, read once when Urls loads). Each restart seeds fresh sample data on the same port
 * and forgets the presenters of earlier tests.
 */
public final class TestBackend {
    private static BackendServer server;

    public static synchronized BackendServer restart() throws Exception {
        int port = 0;
        if (server != null) {
            port = Integer.parseInt(server.baseUrl().replaceAll(".*:", ""));
            server.stop();
        }
        server = BackendServer.start(port);
        // Presenters and EventBus subscribers are process-wide; an earlier test's screens would
        // keep theirs.
        com.dream.lib.cache.PresenterCache.getInstance().clear(true);
        java.lang.reflect.Field bus = org.greenrobot.eventbus.EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        bus.set(null, null);
        // FileProvider caches the first test's folders; each test has new ones.
        java.lang.reflect.Field roots = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((java.util.Map<?, ?>) roots.get(null)).clear();
        // CowApplication starts Fresco on another thread; screens with images need it.
        idleUntil(com.facebook.drawee.backends.pipeline.Fresco::hasBeenInitialized);
        System.setProperty("cow.server", server.baseUrl());
        return server;
    }

    /** Logs in through the stand-in and keeps the user id and token as LoginPresenter does. */
    public static void login(String userName, String password) {
        Reply r = await(cb -> new com.garteto.cow.model.UserModel().login(userName, password, cb));
        com.garteto.cow.bean.LoginResultBean bean = (com.garteto.cow.bean.LoginResultBean) r.res;
        com.garteto.cow.config.Constant.USER_ID = bean.id;
        SharedPreferencesUtil.putString(UIUtil.getContext(), "user_id", bean.id);
        SharedPreferencesUtil.putString(UIUtil.getContext(), "token", bean.token);
    }

    /** What a model handed its ResponseResult. */
    public static final class Reply {
        public boolean ok;
        public Object res;
        public int code;
        public String reason;
    }

    /** Starts a model call and runs the main looper until its callback arrives. */
    public static Reply await(Consumer<ResponseResult> call) {
        Reply reply = new Reply();
        boolean[] done = {false};
        call.accept(new ResponseResult() {
            @Override
            public void resSuccess(Object res) {
                reply.ok = true;
                reply.res = res;
                done[0] = true;
            }

            @Override
            public void resFailure(int code, String reason) {
                reply.code = code;
                reply.reason = reason;
                done[0] = true;
            }
        });
        idleUntil(() -> done[0]);
        return reply;
    }

    /** Runs the main looper until the condition holds, for at most ten seconds. */
    public static void idleUntil(java.util.function.BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
