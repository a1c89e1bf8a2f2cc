/*
 * Dismisses the wait dialog and finishes the owning CertificateActivity when that dialog is
 * cancelled.
 */
package com.dalralio.bookmanager.activity;

import android.content.DialogInterface;

final class CertificateCancelListener
    implements android.content.DialogInterface.OnCancelListener
{

    CertificateCancelListener(CertificateActivity certificateactivity)
    {
        owner = certificateactivity;
    }

    @Override
    public final void onCancel(DialogInterface dialoginterface)
    {
        dialoginterface.dismiss();
        owner.finish();
    }

    final CertificateActivity owner;
}
