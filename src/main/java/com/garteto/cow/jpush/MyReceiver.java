/*
 * Receives JPush broadcasts, logs every extra, then branches on the intent action. For a received
 * notification it builds a MessageBean with the current time and the saved user id, stores it
 * through MessageDao, and posts a JpushMessageEvent so subscribers can react. For an opened
 * notification it starts MessageDetailActivity with the title and alert text. Registration, custom
 * message, rich push callback and connection change actions are only logged, and unknown actions
 * get a log line.
 */
package com.garteto.cow.jpush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.dream.lib.util.AppUtil;
import com.dream.lib.util.LogUtil;
import com.dream.lib.util.SharedPreferencesUtil;
import com.garteto.cow.event.JpushMessageEvent;
import com.garteto.cow.jpush.bean.MessageBean;
import com.garteto.cow.jpush.dao.MessageDao;
import com.garteto.cow.ui.activity.MessageDetailActivity;
import com.garteto.cow.util.EventBusUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 自定义接收器
 */
public class MyReceiver extends BroadcastReceiver {


    @Override
    public void onReceive(Context context, Intent intent) {
        // Both bundleToString and every branch read from this bundle, so the broadcast is expected
        // to carry extras.
        Bundle bundle = intent.getExtras();
        LogUtil.e("[MyReceiver] onReceive - " + intent.getAction() + ", extras: " + bundleToString(bundle));

        // Actions are matched as literal strings. Only NOTIFICATION_RECEIVED writes data, and only
        // NOTIFICATION_OPENED opens a screen.
        if ("cn.jpush.android.intent.REGISTRATION".equals(intent.getAction())) {
            String regId = bundle.getString("cn.jpush.android.REGISTRATION_ID");
            LogUtil.e("[MyReceiver] 接收Registration Id : " + regId);

        } else if ("cn.jpush.android.intent.MESSAGE_RECEIVED".equals(intent.getAction())) {
            LogUtil.e("[MyReceiver] 接收到推送下来的自定义消息: " + bundle.getString("cn.jpush.android.MESSAGE"));

        } else if ("cn.jpush.android.intent.NOTIFICATION_RECEIVED".equals(intent.getAction())) {

            LogUtil.e("[MyReceiver] 接收到推送下来的通知");
            // Bundle.getInt yields 0 when the id is absent.
            int notifactionId = bundle.getInt("cn.jpush.android.NOTIFICATION_ID");
            LogUtil.e("[MyReceiver] 接收到推送下来的通知的ID: " + notifactionId);

            String msg_id = bundle.getString("cn.jpush.android.MSG_ID");
            String title = bundle.getString("cn.jpush.android.NOTIFICATION_CONTENT_TITLE");
            String message = bundle.getString("cn.jpush.android.ALERT");
            String extras = bundle.getString("cn.jpush.android.EXTRA");
            LogUtil.e("extras:" + extras);
            // 保存数据库
            {
                MessageBean messageBean = new MessageBean();

                messageBean.setMsgId(msg_id);
                messageBean.setRead(false);
                // Records the device's local receipt time to the minute, in a form like
                // year-month-day followed by 14:05. It is not the time the server sent the
                // message.
                String date = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
                messageBean.setMsgDate(date);
                messageBean.setMsgContent(message);
                messageBean.setMsgTitle(title);
                // Stamps the message with the user id saved in preferences at the moment it
                // arrives.
                messageBean.setUserId(SharedPreferencesUtil.getString(context, "user_id"));

                LogUtil.e("msg_id:" + msg_id +
                        "--title:" + title +
                        "--message:" + message +
                        "--extras:" + extras);
                MessageDao messageDao = new MessageDao(context);
                messageDao.add(messageBean);
                // The event is posted only after add returns, so a subscriber that reloads from
                // the database sees the new row.
                EventBusUtil.post(new JpushMessageEvent());
            }

        } else if ("cn.jpush.android.intent.NOTIFICATION_OPENED".equals(intent.getAction())) {
            LogUtil.e("[MyReceiver] 用户点击打开了通知");

            //打开自定义的Activity
            launchMessageDetail(context,bundle);

        } else if ("cn.jpush.android.intent.ACTION_RICHPUSH_CALLBACK".equals(intent.getAction())) {
            LogUtil.e("[MyReceiver] 用户收到到RICH PUSH CALLBACK: " + bundle.getString("cn.jpush.android.EXTRA"));

        } else if ("cn.jpush.android.intent.CONNECTION".equals(intent.getAction())) {
            // A missing flag defaults to false and is logged as disconnected.
            boolean connected = intent.getBooleanExtra("cn.jpush.android.CONNECTION_CHANGE", false);
            LogUtil.e("[MyReceiver]" + intent.getAction() + " connected state change to " + connected);
        } else {
            LogUtil.e("[MyReceiver] Unhandled intent - " + intent.getAction());
        }
    }

    // 打印所有的 intent extra 数据
    private static String bundleToString(Bundle bundle) {
        StringBuilder sb = new StringBuilder();
        // The getter depends on the key, because NOTIFICATION_ID holds an int and
        // CONNECTION_CHANGE a boolean. Every other key except EXTRA is read as a string.
        for (String key : bundle.keySet()) {
            if (key.equals("cn.jpush.android.NOTIFICATION_ID")) {
                sb.append("\nkey:" + key + ", value:" + bundle.getInt(key));
            } else if(key.equals("cn.jpush.android.CONNECTION_CHANGE")) {
                sb.append("\nkey:" + key + ", value:" + bundle.getBoolean(key));
            } else if (key.equals("cn.jpush.android.EXTRA")) {
                // An empty EXTRA adds nothing to the string and only writes a log line.
                if (bundle.getString("cn.jpush.android.EXTRA").isEmpty()) {
                    LogUtil.e("This message has no Extra data");
                    continue;
                }

                try {
                    // EXTRA holds a JSON object string, and each of its keys becomes a separate
                    // line. For example, {"a":1} yields "key:cn.jpush.android.EXTRA, value: [a -
                    // 1]". If the JSON is malformed, only the error is logged and no EXTRA lines
                    // are added.
                    JSONObject json = new JSONObject(bundle.getString("cn.jpush.android.EXTRA"));
                    Iterator<String> it =  json.keys();

                    while (it.hasNext()) {
                        String myKey = it.next().toString();
                        sb.append("\nkey:" + key + ", value: [" +
                                myKey + " - " +json.optString(myKey) + "]");
                    }
                } catch (JSONException e) {
                    LogUtil.e("Get message extra JSON error!");
                }

            } else {
                // Bundle.getString returns null for values that are not strings, so such entries
                // print as null.
                sb.append("\nkey:" + key + ", value:" + bundle.getString(key));
            }
        }
        return sb.toString();
    }

    /**
     * Opens the detail screen only when AppUtil reports the app as alive. Otherwise tapping the
     * notification does nothing in this method.
     */
    private void launchMessageDetail(Context context, Bundle bundle) {
        bundle.getString("cn.jpush.android.MSG_ID");
        String title = bundle.getString("cn.jpush.android.NOTIFICATION_CONTENT_TITLE");
        String message = bundle.getString("cn.jpush.android.ALERT");
        bundle.getString("cn.jpush.android.EXTRA");
        if(AppUtil.isAppAlive(context,"com.garteto.cow")) {
            LogUtil.e("1111111111");
            Intent intent = new Intent(context,MessageDetailActivity.class);
            // A receiver's context is not an activity, so starting an activity from it needs
            // FLAG_ACTIVITY_NEW_TASK, and startActivity fails without it.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("title",title);
            intent.putExtra("content",message);
            context.startActivity(intent);
        } 
    }
}
