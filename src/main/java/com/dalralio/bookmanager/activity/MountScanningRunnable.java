package com.dalralio.bookmanager.activity;

import com.dalralio.R;
import com.dalralio.bookmanager.AppState;

/**
 * Tells the user that the storage is being searched for books.
 */
final class MountScanningRunnable implements Runnable {
    final MountStateListener listener;

    MountScanningRunnable(MountStateListener listener) {
        this.listener = listener;
    }

    @Override
    public final void run() {
        AppState.showToast(listener.activity, listener.activity.getString(R.string.mount_scanning));
    }
}
