package com.dalralio.bookmanager.view;

import android.webkit.JavascriptInterface;

/**
 * Bridge of the shop tab's status page (window.tablecaseweb): its retry link reloads the last or
 * home page. Page calls arrive on a WebView thread; reload only posts to the view's handler.
 */
class TableCaseJsInterface {
	final BookShopView shopView;

	TableCaseJsInterface(final BookShopView shopView) {
		this.shopView = shopView;
	}

	@JavascriptInterface
	public void retry() {
		shopView.reload();
	}
}
