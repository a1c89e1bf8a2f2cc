/*
 * Runs on the UI thread for one finished download: it marks the item at its position downloaded
 * and redraws, so that row swaps its checkbox for the finished label.
 */
package com.dalralio.bookmanager.activity;

final class CertificateDownloadedRunnable implements Runnable {
    final CertificateAdapter adapter;
    final int position;

    CertificateDownloadedRunnable(final CertificateAdapter adapter, final int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public final void run() {
        adapter.activity.selectedItems.get(position).downloaded = true;
        adapter.activity.adapter.notifyDataSetChanged();
    }
}
