/*
 * Opens the feedback screen from the More screen by starting the FeedBack activity with an
 * explicit intent on each click.
 */
package com.dalralio.bookmanager.activity;

import android.content.Intent;
import android.view.View;

/**
 * "Feedback" on the More screen.
 */
final class FeedbackClickListener implements View.OnClickListener {
    final MoreActivity activity;

    FeedbackClickListener(MoreActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        activity.startActivity(new Intent(activity, FeedBack.class));
    }
}
