/*
 * Finishes CertificateActivity when its back button is clicked, so the screen that started it is
 * shown again.
 */
package com.dalralio.bookmanager.activity;

import android.view.View;

/**
 * Back button of the certificate manager.
 */
final class CertificateBackListener implements View.OnClickListener {
    final CertificateActivity activity;

    CertificateBackListener(CertificateActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        activity.finish();
    }
}
