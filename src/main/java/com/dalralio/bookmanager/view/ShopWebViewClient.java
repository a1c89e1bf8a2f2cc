/*
 * Web client for the shop WebView. Page starts record lastUrlLoad and show BookShopView's progress
 * bar, and page finishes hide it again. A load error clears history and the stored URL, then shows
 * the NoServer screen. Link clicks are sent either to a broadcast or back into this same WebView.
 */
package com.dalralio.bookmanager.view;

import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dalralio.bookmanager.AppState;

final class ShopWebViewClient extends WebViewClient {
	final BookShopView shopView;

	ShopWebViewClient(final BookShopView shopView) {
		super();
		this.shopView = shopView;
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		super.onPageFinished(view, url);
		shopView.progressBar.setVisibility(View.INVISIBLE);
		// loadError follows the connectivity flag that setNetworkConnected keeps.
		if (shopView.connected) {
			shopView.loadError = false;
		} else {
			shopView.loadError = true;
		}
		if (shopView.webView != null) {
			shopView.webView.requestFocus();
		}
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		super.onPageStarted(view, url, favicon);
		// Every page start is recorded, including redirects, so reload and the network-change
		// message reopen the page last started.
		shopView.lastUrlLoad = url;
		shopView.progressBar.setVisibility(View.VISIBLE);
		boolean isIgnoreLoadBackground = false;
		if (!TextUtils.isEmpty(url)) {
			String[] ignoreUrls = AppState.getShopUrls();
			if (ignoreUrls != null) {
				for (int i = 0; i < ignoreUrls.length; i++) {
					if (ignoreUrls[i].equals(url)) {
						isIgnoreLoadBackground = true;
						break;
					}
				}
			}
			if (!isIgnoreLoadBackground) {
				ignoreUrls = AppState.getShopExtraUrls();
				if (ignoreUrls != null) {
					for (int i = 0; i < ignoreUrls.length; i++) {
						if (ignoreUrls[i].equals(url)) {
							isIgnoreLoadBackground = true;
							break;
						}
					}
				}
			}
		}
	}

	@Override
	public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		super.onReceivedError(view, errorCode, description, failingUrl);
		shopView.loadError = true;
		// Clearing history leaves the back key nothing to step through. Clearing lastUrlLoad makes
		// the next reload or network change open the shop home URL.
		shopView.webView.clearHistory();
		shopView.lastUrlLoad = null;
		shopView.setViewState(ViewState.NoServer);
		shopView.progressBar.setVisibility(View.INVISIBLE);
	}

	@Override
	public boolean shouldOverrideKeyEvent(WebView view, KeyEvent event) {
		return super.shouldOverrideKeyEvent(view, event);
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		if (url != null && url.startsWith("http://www.community.example")) {
			Intent intent = new Intent("fansjumpurlload");
			intent.putExtra("fansjumpurlload", url);
			shopView.activity.sendBroadcast(intent);
		} else {
			view.loadUrl(url);
		}
		return true;
	}
}
