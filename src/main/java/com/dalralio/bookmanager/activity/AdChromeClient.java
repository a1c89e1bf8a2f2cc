package com.dalralio.bookmanager.activity;

import android.os.Message;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * A link of the ad page that asks for a new window follows the same rule as its other links; no
 * window is opened.
 */
final class AdChromeClient extends WebChromeClient {
    final MainActivity mainActivity;

    AdChromeClient(MainActivity mainActivity) {
        this.mainActivity = mainActivity;
    }

    @Override
    public final boolean onCreateWindow(final WebView view, final boolean isDialog, final boolean isUserGesture,
            final Message resultMsg) {
        MainActivity.handleAdUrl(mainActivity, view, view.getHitTestResult().getExtra());
        return false;
    }
}
