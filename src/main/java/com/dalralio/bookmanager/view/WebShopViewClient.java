/*
 * Tracks page loads in the shop WebView for WebShopView. Starting a page records its url and shows
 * the progress bar, and finishing hides the bar and resets loadError from the connected flag. A
 * load error switches the view to NoServer. Every link is loaded in the same WebView.
 */
package com.dalralio.bookmanager.view;

import android.graphics.Bitmap;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

final class WebShopViewClient extends WebViewClient {
    final WebShopView shop;

    WebShopViewClient(WebShopView shopView) {
        super();

        shop = shopView;
    }

    public final void onPageFinished(WebView webview, String url) {
        super.onPageFinished(webview, url);
        String msg = WebShopView.TAG;
        msg = (new StringBuilder()).append("onPageFinished url=").append(url).toString();
        shop.progressBar.setVisibility(View.INVISIBLE);
        msg = (new StringBuilder()).append("loadWebShopComplete mIsLoadErr").append(shop.loadError).toString();
        if(shop.connected)
            shop.loadError = false;
        else
            shop.loadError = true;
    }

    public final void onPageStarted(WebView webview, String url, Bitmap bitmap) {
        super.onPageStarted(webview, url, bitmap);
        // Recording the url here lets network and cookie reloads return to the page last opened.
        shop.lastUrl = url;
        String msg = WebShopView.TAG;
        msg = (new StringBuilder()).append("onPageStarted url=").append(url).toString();
        shop.progressBar.setVisibility(View.VISIBLE);
        WebShopView.checkKnownUrl(url);
    }

    public final void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);
        String info = WebShopView.TAG;
        info = (new StringBuilder()).append("onReceivedError url=").append(failingUrl).toString();
        info = (new StringBuilder()).append("loadWebShopErrDeal url=").append(failingUrl).toString();
        shop.loadError = true;
        // Clearing history and lastUrl makes a later reload fall back to the shop home url instead
        // of retrying the failing page.
        shop.webView.clearHistory();
        shop.lastUrl = null;
        shop.setState(ViewState.NoServer);
        shop.progressBar.setVisibility(View.INVISIBLE);
    }

    public final boolean shouldOverrideKeyEvent(WebView webview, KeyEvent keyevent) {
        boolean flag = super.shouldOverrideKeyEvent(webview, keyevent);
        return flag;
    }

    /**
     * Loads the url in the same WebView and returns true, marking the navigation as handled here.
     */
    public final boolean shouldOverrideUrlLoading(WebView webview, String url) {
        boolean flag = false;
        String msg = WebShopView.TAG;
        msg = (new StringBuilder()).append("shouldOverrideUrlLoading url=").append(url).append(",").append(shop.lastUrl).toString();
        webview.loadUrl(url);
        flag = true;
        return flag;
    }
}
