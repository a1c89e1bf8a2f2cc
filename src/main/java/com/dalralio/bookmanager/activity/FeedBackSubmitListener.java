/*
 * Checks the feedback form on submit and starts sending. The email must be present and well
 * formed, and the problem text must be present and differ from the last one stored. Only then is
 * the button disabled and FeedBackSendTask run on the executor.
 */
package com.dalralio.bookmanager.activity;

import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.dalralio.R;
import com.dalralio.bookmanager.AppSettings2;

final class FeedBackSubmitListener implements View.OnClickListener {
    final FeedBack feedBack;

    FeedBackSubmitListener(final FeedBack feedBack) {
        this.feedBack = feedBack;
    }

    @Override
    public final void onClick(final View v) {
        final EditText userEmail = (EditText) feedBack.findViewById(R.id.useremail);
        final String email = userEmail.getText().toString().trim();
        if (TextUtils.isEmpty(email)) {
            final Toast toast = FeedBack.makeToast(feedBack, R.string.emailinfotip,
                    Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER_VERTICAL, 1, 1);
            toast.show();
            return;
        } else if (!email
                .matches("^[\\w\\-\\.]+@[\\w\\-]+(\\.\\w+)+$")) {
            final Toast toast = FeedBack.makeToast(feedBack,
                    R.string.emailinfoerror, Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER_VERTICAL, 1, 1);
            toast.show();
            return;
        } else {
            // The email is saved as soon as it is valid, even if the problem text check below then
            // stops the send.
            AppSettings2.saveFeedbackEmail(feedBack, email);
        }

        if (TextUtils.isEmpty(feedBack.problemText)) {
            final Toast toast = FeedBack.makeToast(feedBack, R.string.proinfotip,
                    Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER_VERTICAL, 1, 1);
            toast.show();
        } else {
            if (!TextUtils.isEmpty(feedBack.lastProblem) && feedBack.problemText.equals(feedBack.lastProblem)) {
                final Toast toast = FeedBack.makeToast(feedBack,
                        R.string.proinfotip_err_repeat, Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER_VERTICAL, 1, 1);
                toast.show();
                return;
            }
            // The button stays disabled until the success or failure runnable enables it again,
            // which blocks a second submit while one is in flight.
            feedBack.submitView.setEnabled(false);
            final FeedBackSendTask task = new FeedBackSendTask(feedBack, (byte) 0);
            task.initDialog(feedBack);
            feedBack.executor.execute(task);
        }
    }
}
