/*
 * Opens the certificate manager from the More screen by starting CertificateActivity with an
 * explicit intent on each click.
 */
package com.dalralio.bookmanager.activity;

import android.content.Intent;
import android.view.View;

/**
 * "Certificates" on the More screen.
 */
final class CertManagerClickListener implements View.OnClickListener {
    final MoreActivity activity;

    CertManagerClickListener(MoreActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        activity.startActivity(new Intent(activity, CertificateActivity.class));
    }
}
