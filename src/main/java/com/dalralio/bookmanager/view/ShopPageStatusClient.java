/*
 * Watches page loads in the menu WebView that WebShopView creates, and switches the shop view
 * between its status states. A finished page leads to Loading when the network check passes and to
 * Disconnect otherwise. A load error always leads to Disconnect.
 */
package com.dalralio.bookmanager.view;

import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dalralio.pdfreader.MessageUtil;

final class ShopPageStatusClient extends WebViewClient {
    final WebShopView shop;

    ShopPageStatusClient(WebShopView shop) {
        super();

        this.shop = shop;
    }

    public final void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        String info = WebShopView.TAG;
        // The check runs at every finish, so even the bundled asset page shows the disconnected
        // state while offline.
        if (!MessageUtil.checkNetwork(shop.activity, false)) {
            shop.setState(ViewState.Disconnect);
        } else {
            shop.setState(ViewState.Loading);
        }
    }

    public final void onPageStarted(WebView webview, String s, Bitmap bitmap) {
        super.onPageStarted(webview, s, bitmap);
    }

    public final void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        String info = WebShopView.TAG;
        info = (new StringBuilder()).append("mMuilteStatusWeb onReceivedError description=").append(description).toString();
        super.onReceivedError(view, errorCode, description, failingUrl);
        shop.setState(ViewState.Disconnect);
    }
}
