package com.dalralio.bookmanager.activity;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * The main screen's background handler: the update check runs here and its result (message 263)
 * is passed on to the UI thread's handler, which shows the dialog.
 */
final class WorkHandler extends Handler {
    final MainActivity mainActivity;

    WorkHandler(Looper looper, MainActivity mainActivity) {
        super(looper);
        this.mainActivity = mainActivity;
    }

    @Override
    public final void handleMessage(Message msg) {
        if (msg.what == 263) {
            mainActivity.mainHandler.sendMessage(Message.obtain(msg));
        }
    }
}
