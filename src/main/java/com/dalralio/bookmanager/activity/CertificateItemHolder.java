/*
 * Caches one list row's name, checkbox and finished-label views; CertificateAdapter stores it as
 * the row's tag and refills the fields on each redraw.
 */
package com.dalralio.bookmanager.activity;

import android.widget.CheckBox;
import android.widget.TextView;

/**
 * 获得授权列表holder类
 * @see CertificateActivity
 */
final class CertificateItemHolder {
    TextView nameView;
    CheckBox checkBox;
    TextView finishView;
    final CertificateActivity activity;

    CertificateItemHolder(final CertificateActivity activity) {
        this.activity = activity;
    }
}
