/*
 * On OK, the entered user and password are read and a progress dialog is shown. One job is then
 * queued on the net-disk service's single worker thread. That job reports only through
 * page.handler, so every result reaches the page on the handler's thread rather than the worker's.
 */
package com.dalralio.bookmanager.netdisk;

import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;

import com.dalralio.R;

import java.io.IOException;

/**
 * OK of the net-disk sign-in page: signs in on the service thread. Success keeps the token and
 * sends message 6; a refusal or no answer dismisses the progress and sends 1 with false.
 */
final class NetDiskLoginListener implements DialogInterface.OnClickListener {
    final NetDiskPage page;
    final View view;

    NetDiskLoginListener(NetDiskPage page, View view) {
        this.page = page;
        this.view = view;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Both values are read here, on the click thread, and captured as finals, so the
        // background job never touches the views.
        final String user = ((EditText) view.findViewById(R.id.netdisk_user)).getText().toString();
        final String password = ((EditText) view.findViewById(R.id.netdisk_password)).getText().toString();
        ProgressDialogHelper.showProgress(NetDiskPage.appContext,
                NetDiskPage.appContext.getString(R.string.netdisk_logging_in));
        NetDiskPage.service().submit(new Runnable() {
            public void run() {
                String token = null;
                try {
                    token = NetDiskPage.operateService.login(user, password);
                } catch (IOException e) {
                    token = null;
                }
                if (token == null) {
                    // The job runs on the worker thread, so closing the progress dialog is posted
                    // to the handler's thread.
                    page.handler.post(new Runnable() {
                        public void run() {
                            ProgressDialogHelper.dismissProgress();
                        }
                    });
                    page.handler.obtainMessage(1, Boolean.FALSE).sendToTarget();
                } else {
                    // The token is stored before message 6 is sent, so work started on that
                    // message reads the new token from NetDiskSession.token.
                    NetDiskSession.token = token;
                    page.handler.sendEmptyMessage(6);
                }
            }
        });
    }
}
