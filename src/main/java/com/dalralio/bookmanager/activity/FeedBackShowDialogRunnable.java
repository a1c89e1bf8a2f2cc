/*
 * Posted to the UI thread before the network call to show the sending dialog; it needs initDialog
 * to have run first.
 */
package com.dalralio.bookmanager.activity;

final class FeedBackShowDialogRunnable implements Runnable {
    final FeedBackSendTask task;

    FeedBackShowDialogRunnable(final FeedBackSendTask task) {
        this.task = task;
    }

    @Override
    public final void run() {
        task.progressDialog.show();
    }
}
