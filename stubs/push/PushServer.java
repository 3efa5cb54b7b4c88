package push;

import android.content.Context;
import android.content.Intent;

import java.util.Objects;

import cn.jpush.android.api.JPushInterface;

/**
 * Stand-in for the JPush push service, which can't be had. It sends a notification to an alias and
 * delivers it as the JPush client would: a NOTIFICATION_RECEIVED broadcast, with the extras the
 * client puts in, to the app on which JPushInterface.setAlias registered that alias; open() is the
 * user tapping that notification (NOTIFICATION_OPENED).
 */
public final class PushServer {
    private static int lastId;
    private static String lastTitle, lastAlert;

    /** Sends a notification to the alias; returns whether a device had registered it. */
    public static boolean push(String alias, String title, String alert) {
        if (JPushInterface.getContext() == null || !Objects.equals(alias, JPushInterface.getAlias())) return false;
        lastTitle = title;
        lastAlert = alert;
        send("cn.jpush.android.intent.NOTIFICATION_RECEIVED", ++lastId);
        return true;
    }

    /** The user taps the last notification delivered. */
    public static void open() {
        send("cn.jpush.android.intent.NOTIFICATION_OPENED", lastId);
    }

    private static void send(String action, int id) {
        Context app = JPushInterface.getContext();
        Intent intent = new Intent(action).addCategory(app.getPackageName()).setPackage(app.getPackageName())
                .putExtra("cn.jpush.android.NOTIFICATION_ID", id)
                .putExtra("cn.jpush.android.MSG_ID", String.valueOf(id))
                .putExtra("cn.jpush.android.NOTIFICATION_CONTENT_TITLE", lastTitle)
                .putExtra("cn.jpush.android.ALERT", lastAlert)
                .putExtra("cn.jpush.android.EXTRA", "{}");
        app.sendBroadcast(intent);
    }
}
