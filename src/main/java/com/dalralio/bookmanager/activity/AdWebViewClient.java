/*
 * Passes the ad WebView's page events to MainActivity. A finished load and a load error are each
 * reported through a static MainActivity method, and every link the page tries to follow goes to
 * handleAdUrl first.
 */
package com.dalralio.bookmanager.activity;

import android.webkit.WebView;
import android.webkit.WebViewClient;

final class AdWebViewClient extends WebViewClient {
    final MainActivity mainActivity;

    AdWebViewClient(MainActivity mainActivity) {
        this.mainActivity = mainActivity;
    }

    @Override
    public final void onPageFinished(final WebView view, final String url) {
        super.onPageFinished(view, url);
        MainActivity.onAdPageFinished(mainActivity);
    }

    @Override
    public final void onReceivedError(final WebView view, final int errorCode, final String description,
            final String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);
        MainActivity.onAdPageError(mainActivity);
    }

    @Override
    public final boolean shouldOverrideUrlLoading(final WebView view, final String url) {
        // Must run before the check below, since the check reads the webUrl this call may set.
        MainActivity.handleAdUrl(mainActivity, view, url);
        // handleAdUrl keeps a link that stays in the ad page as webUrl; any other was handed on
        return !url.equals(mainActivity.webUrl);
    }
}
