package com.dalralio.bookmanager.activity;

import com.dalralio.R;
import com.dalralio.bookmanager.AppState;

/**
 * Tells the user that the search of the storage is over.
 */
final class MountScanOverRunnable implements Runnable {
    final MountStateListener listener;

    MountScanOverRunnable(MountStateListener listener) {
        this.listener = listener;
    }

    @Override
    public final void run() {
        AppState.showToast(listener.activity, listener.activity.getString(R.string.mount_scan_over));
    }
}
