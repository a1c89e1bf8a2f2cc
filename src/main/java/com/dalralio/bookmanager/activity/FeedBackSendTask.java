/*
 * Sends the feedback text on an executor thread and hands each UI step back to the activity's
 * handler.
 */
package com.dalralio.bookmanager.activity;

import android.app.ProgressDialog;
import android.content.Context;

import com.dalralio.R;
import com.dalralio.bookmanager.upgrade.WebServiceClient;

final class FeedBackSendTask implements Runnable {
    ProgressDialog progressDialog;
    final FeedBack feedBack;

    private FeedBackSendTask(final FeedBack feedBack) {
        this.feedBack = feedBack;
    }

    FeedBackSendTask(final FeedBack feedBack, final byte marker) {
        this(feedBack);
    }

    /**
     * Must run before the task executes, since the show and dismiss runnables call progressDialog
     * without a null check; a second call keeps the first dialog.
     */
    public final void initDialog(final Context context) {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(context);
            progressDialog.setMessage(feedBack
                    .getString(R.string.feedback_sending));
        }
    }

    @Override
    public final void run() {
        // The handler runs posts in order, so the dialog is shown, then dismissed, then the
        // success or failure step runs.
        feedBack.handler.post(new FeedBackShowDialogRunnable(this));
        final boolean result = WebServiceClient.getInstance().reportBug(
                feedBack.problemText);
        feedBack.handler.post(new FeedBackDismissDialogRunnable(this));
        if (result) {
            feedBack.handler.post(new FeedBackSuccessRunnable(this));
        } else {
            feedBack.handler.post(new FeedBackFailRunnable(this));
        }
    }
}
