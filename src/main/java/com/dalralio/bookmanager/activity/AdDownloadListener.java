package com.dalralio.bookmanager.activity;

import android.webkit.DownloadListener;

/**
 * A download link in the ad page goes the way of its other links, to the shop, which downloads.
 */
final class AdDownloadListener implements DownloadListener {
    final MainActivity mainActivity;

    AdDownloadListener(MainActivity mainActivity) {
        this.mainActivity = mainActivity;
    }

    @Override
    public final void onDownloadStart(final String url, final String userAgent, final String contentDisposition,
            final String mimetype, final long contentLength) {
        MainActivity.handleAdUrl(mainActivity, mainActivity.webView, url);
    }
}
