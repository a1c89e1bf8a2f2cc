/*
 * Closes the install tip from its button. It dismisses the AlertDialog passed at construction, not
 * the DialogInterface the callback receives.
 */
package com.dalralio.bookmanager.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;

final class InstallTipDismissListener implements DialogInterface.OnClickListener {
    final MainActivity mainActivity;
    final AlertDialog dialog;

    InstallTipDismissListener(MainActivity mainActivity, AlertDialog dialog) {
        this.mainActivity = mainActivity;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(final DialogInterface d, final int which) {
        dialog.dismiss();
    }
}
