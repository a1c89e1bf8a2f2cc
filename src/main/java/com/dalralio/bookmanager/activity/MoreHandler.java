package com.dalralio.bookmanager.activity;

import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.View;

import com.dalralio.R;

/**
 * Handler of the More screen. What 263 (from UpdateCheckRunnable, arg1 = the newer version code)
 * keeps that code as "nvcodekey" and shows the new-version tip.
 */
final class MoreHandler extends Handler {
    final MoreActivity activity;

    MoreHandler(MoreActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void handleMessage(Message msg) {
        if (msg.what == 263) {
            PreferenceManager.getDefaultSharedPreferences(activity).edit().putInt("nvcodekey", msg.arg1).commit();
            activity.updateInfo.setText(R.string.find_new_version_tip);
            activity.newVersionTip.setVisibility(View.VISIBLE);
        }
    }
}
