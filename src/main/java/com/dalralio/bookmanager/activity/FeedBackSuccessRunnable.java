/*
 * Final UI step of a successful send. It re-enables submit, shows the success toast, stores the
 * sent text and marks it sent in the feedback preferences, then closes the screen. The commit
 * writes synchronously, so the flag is stored before finish runs.
 */
package com.dalralio.bookmanager.activity;

import android.view.Gravity;
import android.widget.Toast;

import com.dalralio.R;
import com.dalralio.bookmanager.AppSettings2;

final class FeedBackSuccessRunnable implements Runnable {
    final FeedBackSendTask task;

    FeedBackSuccessRunnable(FeedBackSendTask task) {
        this.task = task;
    }

    @Override
    public final void run() {
        task.feedBack.submitView.setEnabled(true);
        final Toast toast = FeedBack.makeToast(task.feedBack,
                R.string.feedbacksucc, Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER_VERTICAL, 1, 1);
        toast.show();
        AppSettings2.saveFeedbackInfo(task.feedBack, task.feedBack.problemText);
        task.feedBack.getSharedPreferences("feedback", 0).edit().putBoolean("sent", true).commit();
        task.feedBack.finish();
    }
}
