/*
 * Closes the More screen when its back button is pressed, by finishing MoreActivity.
 */
package com.dalralio.bookmanager.activity;

import android.view.View;

/**
 * Back button of the More screen.
 */
final class BackClickListener implements View.OnClickListener {
    final MoreActivity activity;

    BackClickListener(MoreActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        activity.finish();
    }
}
