/*
 * Runs the update check from the More screen: each click builds a new UpdateCheckTask around
 * MoreActivity and calls execute on it.
 */
package com.dalralio.bookmanager.activity;

import android.view.View;

import com.dalralio.bookmanager.UpdateCheckTask;

/**
 * "Check for updates" on the More screen.
 */
final class CheckUpdateClickListener implements View.OnClickListener {
    final MoreActivity activity;

    CheckUpdateClickListener(MoreActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        new UpdateCheckTask(activity).execute();
    }
}
