package com.dalralio.bookmanager.activity;

import android.view.Gravity;
import android.widget.Toast;

import com.dalralio.R;
import com.dalralio.bookmanager.AppSettings2;
import com.dalralio.pdfreader.MessageUtil;

final class FeedBackFailRunnable implements Runnable {
    final FeedBackSendTask task;

    FeedBackFailRunnable(final FeedBackSendTask task) {
        this.task = task;
    }

    @Override
    public final void run() {
        // The button is re-enabled so the user can retry.
        task.feedBack.submitView.setEnabled(true);
        // The failure toast appears only when MessageUtil.checkNetwork returns true.
        if (MessageUtil.checkNetwork(task.feedBack, true)) {
            final Toast toast = FeedBack.makeToast(task.feedBack,
                    R.string.feedbackfail, Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER_VERTICAL, 1, 1);
            toast.show();
        }
        // The text is kept as the draft, marked unsent so that sending it again is no repeat.
        AppSettings2.saveFeedbackInfo(task.feedBack, task.feedBack.problemText);
        task.feedBack.getSharedPreferences("feedback", 0).edit().putBoolean("sent", false).commit();
    }
}
