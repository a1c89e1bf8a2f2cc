package com.dalralio.bookmanager.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * The main screen's handler on the UI thread. Message 0, sent once the welcome view is up, builds
 * the tabbed main view and shows the guide; from then on a resume refreshes the shelf instead.
 * Message 263 carries an update found by the automatic check and shows its dialog.
 */
final class MainHandler extends Handler {
    final MainActivity mainActivity;

    MainHandler(MainActivity mainActivity) {
        super(Looper.getMainLooper());
        this.mainActivity = mainActivity;
    }

    @Override
    public final void handleMessage(Message msg) {
        switch (msg.what) {
            case 0:
                MainActivity.initMainView(mainActivity);
                MainActivity.showGuide(mainActivity);
                MainActivity.clearCreatedFlag(mainActivity);
                break;

            case 263:
                Bundle data = msg.getData();
                MainActivity.showUpgradeDialog(mainActivity, data.getString("changelog"),
                        data.getStringArray("urls"));
                break;

            default:
                break;
        }
    }
}
