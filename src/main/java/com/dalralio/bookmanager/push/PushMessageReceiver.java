/*
 * Turns three push-service broadcast actions into launches of MainActivity: pass-through messages,
 * start/stop responses and notification clicks. Each branch copies the relevant extras onto a new
 * activity intent, and a broadcast with any other action is ignored. A receiver context is not an
 * activity, so every launch adds FLAG_ACTIVITY_NEW_TASK.
 */
package com.dalralio.bookmanager.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dalralio.bookmanager.activity.MainActivity;

public class PushMessageReceiver extends BroadcastReceiver {

    /** TAG to Log */
    public static final String TAG = PushMessageReceiver.class
            .getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {

        // Push消息
        if (intent.getAction().equals(
                "com.baidu.android.pushservice.action.MESSAGE")) {// 透传

            // The payload arrives under "message_string" and is forwarded under the shorter key
            // "message", on an intent whose action MainActivity can check.
            String message = intent.getExtras().getString("message_string");

            Intent mainActivityIntent = new Intent("com.baiud.pushdemo.action.MESSAGE");
            mainActivityIntent.putExtra("message", message);

            mainActivityIntent.setClass(context, MainActivity.class);
            mainActivityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(mainActivityIntent);

        } else if (intent.getAction().equals(
                "com.baidu.android.pushservice.action.RECEIVE")) {

            // Push的启停和相关的信息
            // handed to MainActivity, which keeps the bind result
            String method = intent
                    .getStringExtra("method");
            // The code is read from the "error_msg" extra, defaults to 0 when absent, and is
            // forwarded under "errcode".
            int errorCode = intent.getIntExtra(
                    "error_msg", 0);
            // The byte array is decoded with the platform default charset before being forwarded
            // as a string.
            String content = new String(intent
                    .getByteArrayExtra("content"));

            Intent mainActivityIntent = new Intent("bccsclient.action.RESPONSE");
            mainActivityIntent.putExtra("method", method);
            mainActivityIntent.putExtra("errcode", errorCode);
            mainActivityIntent.putExtra("content", content);

            mainActivityIntent.setClass(context, MainActivity.class);
            mainActivityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(mainActivityIntent);
        } else if (intent.getAction().equals(
                "com.baidu.android.pushservice.action.notification.CLICK")) {

            // 通知被点击
            // intent。getExtra()的"notification_title"和"notification_content"分别是该
            // 条通知内容的标题和内容
            Intent mainActivityIntent = new Intent();

            mainActivityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mainActivityIntent.setClass(context, MainActivity.class);
            mainActivityIntent.putExtra("notification_title", intent.getStringExtra("notification_title"));
            mainActivityIntent.putExtra("notification_content", intent.getStringExtra("notification_content"));
            context.startActivity(mainActivityIntent);
            
        }
    }

}
