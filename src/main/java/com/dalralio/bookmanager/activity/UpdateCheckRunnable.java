package com.dalralio.bookmanager.activity;

import com.dalralio.bookmanager.AppState;
import com.dalralio.bookmanager.upgrade.UpgradeInfo;

/**
 * Background check of the More screen: asks the upgrade service for the newest version and tells
 * the screen's handler (what 263, arg1 = version code) when it is above the installed one.
 */
final class UpdateCheckRunnable implements Runnable {
    final MoreActivity activity;
    final int versionCode;

    UpdateCheckRunnable(MoreActivity activity, int versionCode) {
        this.activity = activity;
        this.versionCode = versionCode;
    }

    @Override
    public final void run() {
        UpgradeInfo info = AppState.fetchUpgradeInfo(activity, AppState.getUpgradeUrl());
        if (info.getVersionCode() > versionCode) {
            activity.handler.obtainMessage(263, info.getVersionCode(), 0).sendToTarget();
        }
    }
}
