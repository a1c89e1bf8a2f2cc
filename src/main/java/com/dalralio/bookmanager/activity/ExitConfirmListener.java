package com.dalralio.bookmanager.activity;

import android.content.DialogInterface;

/**
 * Leaves the app: the local store's cache is cleared and the main screen finishes; its onDestroy
 * ends the process.
 */
final class ExitConfirmListener implements DialogInterface.OnClickListener {
    final MainActivity mainActivity;

    ExitConfirmListener(MainActivity mainActivity) {
        this.mainActivity = mainActivity;
    }

    @Override
    public final void onClick(final DialogInterface dialog, final int which) {
        dialog.dismiss();
        mainActivity.clearLocalCache();
        mainActivity.finish();
    }
}
