/*
 * Posted to the UI thread after the send attempt to close the progress dialog that
 * FeedBackSendTask created.
 */
package com.dalralio.bookmanager.activity;

final class FeedBackDismissDialogRunnable implements Runnable {
    final FeedBackSendTask task;

    FeedBackDismissDialogRunnable(final FeedBackSendTask task) {
        this.task = task;
    }

    @Override
    public final void run() {
        task.progressDialog.dismiss();
    }
}
