package com.dalralio.bookmanager.view;

import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import com.dalralio.bookmanager.AppState;

/**
 * Bridge of the fans panel's status page (window.tablecaseweb): its retry link asks the panel to
 * load the last or home page. Page calls arrive on a WebView thread, so this only posts.
 */
class TablecasewebBridge {
	final WebShopView shop;

	TablecasewebBridge(final WebShopView shop) {
		this.shop = shop;
	}

	@JavascriptInterface
	public void retry() {
		String url = shop.lastUrl;
		if (TextUtils.isEmpty(url)) {
			url = AppState.getShopHomeUrl();
		}
		shop.handler.obtainMessage(WebShopView.LoadUrlMsg, url).sendToTarget();
	}
}
