/*
 * As a button click listener, cancels the dialog and then has the reader activity tear itself down
 * through doDestory. The cancel call also runs any cancel listener set on the dialog.
 */
package com.dalralio.pdfreader;

import android.content.DialogInterface;

final class OnCancelExitListener implements android.content.DialogInterface.OnClickListener{

    final PdfReaderActivity activity;
    OnCancelExitListener(final PdfReaderActivity activity) {
        this.activity = activity;
    }
    
    public final void onClick(final DialogInterface dialog, final int which) {
        dialog.cancel();
        activity.doDestory();
    }
    
}
