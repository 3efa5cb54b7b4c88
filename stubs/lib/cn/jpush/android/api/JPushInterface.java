package cn.jpush.android.api;

import android.content.Context;

/**
 * Stand-in for the JPush client SDK, which no registry serves; its push service can't be had. It
 * keeps what the app tells it (the context, the alias and whether the app is in front) so a push
 * stand-in can deliver notifications to the user whose alias was registered.
 */
public class JPushInterface {
    private static Context context;
    private static String alias;
    private static boolean resumed;

    public static void init(Context ctx) {
        context = ctx.getApplicationContext();
    }

    public static void setAlias(Context ctx, int sequence, String newAlias) {
        alias = newAlias;
    }

    public static void onResume(Context ctx) {
        resumed = true;
    }

    public static void onPause(Context ctx) {
        resumed = false;
    }

    public static Context getContext() {
        return context;
    }

    public static String getAlias() {
        return alias;
    }

    public static boolean isResumed() {
        return resumed;
    }
}
