/*
 * Dialog button handler whose onClick does nothing, so the button only lets the dialog close as
 * dialog buttons normally do.
 */
package com.dalralio.pdfreader;

import android.content.DialogInterface;

final class IgnoreDialogClickListener
implements DialogInterface.OnClickListener
{
    final PdfReaderActivity activity;

    IgnoreDialogClickListener(PdfReaderActivity paramPdfReaderActivity)
    {
        this.activity = paramPdfReaderActivity;
    }

    @Override
    public final void onClick(DialogInterface paramDialogInterface, int paramInt)
    {
    }
}
