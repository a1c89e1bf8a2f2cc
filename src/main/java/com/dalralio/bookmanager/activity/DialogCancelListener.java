/*
 * Dismisses the About dialog it was built with when that dialog's close button is clicked, leaving
 * the More screen as it was.
 */
package com.dalralio.bookmanager.activity;

import android.app.Dialog;
import android.view.View;

/**
 * Close button of the About dialog.
 */
final class DialogCancelListener implements View.OnClickListener {
    final MoreActivity activity;
    final Dialog dialog;

    DialogCancelListener(MoreActivity activity, Dialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        dialog.dismiss();
    }
}
