/*
 * Writes into the shared selectedItems list. Each instance is bound to one row position and copies
 * that row's checkbox state into the item's checked flag, which the adapter reads when it redraws.
 */
package com.dalralio.bookmanager.activity;

import android.widget.CompoundButton;

final class CertificateCheckListener implements CompoundButton.OnCheckedChangeListener {
    final CertificateAdapter adapter;
    final int position;

    CertificateCheckListener(final CertificateAdapter adapter, final int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public final void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
        if (isChecked) {
            adapter.activity.selectedItems.get(position).checked = true;
        } else {
            adapter.activity.selectedItems.get(position).checked = false;
        }
    }
}
