/*
 * Cancel button of the exit question: it closes the dialog and resets the main screen's back-key
 * state through MainActivity.resetBackKeyPressed.
 */
package com.dalralio.bookmanager.activity;

import android.content.DialogInterface;

final class ExitCancelListener implements DialogInterface.OnClickListener {
    final MainActivity mainActivity;

    ExitCancelListener(MainActivity mainActivity) {
        this.mainActivity = mainActivity;
    }

    @Override
    public final void onClick(final DialogInterface dialog, final int which) {
        dialog.dismiss();
        MainActivity.resetBackKeyPressed(mainActivity);
    }
}
