package com.dalralio.pdfreader;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;

import com.dalralio.R;

final class PasswordOkListener implements DialogInterface.OnClickListener{
    final PdfReaderActivity activity;

    PasswordOkListener(final PdfReaderActivity activity) {
        this.activity = activity;
    }
    
    public final void onClick(final DialogInterface dialog, final int which) {
        final AlertDialog dlg = (AlertDialog) dialog;
        final EditText textView = (EditText) dlg.findViewById(R.id.input_password);
        // The password is stored on the activity before the document is reopened at page 1, which
        // reads it. The dialog is dismissed only after the open call returns.
        String password = textView.getText().toString();
        activity.mPassword = password;
        activity.openDocumentBlock(1, 0, 0);
        dialog.dismiss();
    }
    
}
