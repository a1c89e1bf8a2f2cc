/*
 * Builds a new Dialog on each click of "About" and gives it the more_about layout.
 */
package com.dalralio.bookmanager.activity;

import android.app.Dialog;
import android.view.View;

import com.dalralio.R;

/**
 * "About" on the More screen: a dialog with the version.
 */
final class AboutClickListener implements View.OnClickListener {
    final MoreActivity activity;

    AboutClickListener(MoreActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        Dialog dialog = new Dialog(activity);
        dialog.setTitle(R.string.more_about_title);
        dialog.setContentView(R.layout.more_about);
        // Comes after setContentView, so the layout's views exist when MoreActivity binds them,
        // and before show.
        activity.bindVersionDialog(dialog);
        dialog.show();
    }
}
