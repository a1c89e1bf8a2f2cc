package com.dalralio.bookmanager.view;

import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dalralio.pdfreader.MessageUtil;

/**
 * Watches the local status page used by BookShopView.
 */
final class ScriptWebViewClient extends WebViewClient {
	final BookShopView shopView;

	ScriptWebViewClient(final BookShopView shopView) {
		super();
		this.shopView = shopView;
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		super.onPageFinished(view, url);
		// Once the status page has loaded, its state is picked from the current network check:
		// Disconnect if offline, otherwise Loading. setViewState then posts the matching show()
		// call.
		if (!MessageUtil.checkNetwork(shopView.activity, false)) {
			shopView.setViewState(ViewState.Disconnect);
		} else {
			shopView.setViewState(ViewState.Loading);
		}
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		super.onPageStarted(view, url, favicon);
	}

	@Override
	public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		super.onReceivedError(view, errorCode, description, failingUrl);
		// Any load error on the status page shows the Disconnect state.
		shopView.setViewState(ViewState.Disconnect);
	}
}
