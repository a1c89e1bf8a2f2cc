/*
 * Sets cookies for the shop, then hands control back to BookShopView. run copies every cookie from
 * AppState onto each non-empty URL in five URL lists and syncs them. It then marks the view's
 * cookieLoaded and posts Message_LoadCookie, so the page load happens in the view's handleMessage
 * rather than on whichever thread the dispatcher uses.
 */
package com.dalralio.bookmanager.view;

import android.content.Context;
import android.os.Message;
import android.text.TextUtils;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.dalralio.bookmanager.AppState;
import com.dalralio.bookmanager.active.NamedTask;

final class LoadCookieTask extends NamedTask {
	final BookShopView shopView;

	LoadCookieTask(final BookShopView shopView) {
		super();
		this.shopView = shopView;
	}

	@Override
	public final String getTaskName() {
		return "RunnableLoadCooki";
	}

	@Override
	public final void run() {
		loadCookies(shopView.activity);
		// Set before the message is posted, so the load that the message triggers passes the
		// cookieLoaded check. This is set even when AppState has no cookies.
		shopView.cookieLoaded = true;
		final Message message = Message.obtain();
		message.what = BookShopView.Message_LoadCookie;
		shopView.handler.sendMessage(message);
	}

	/**
	 * The cookie step itself, which the fans panel's ShopTask takes as well.
	 */
	static void loadCookies(final Context context) {
		// A null cookie array skips both the cookie setting and the sync.
		String cookies[] = AppState.getCookies();
		if (cookies != null) {
			// createInstance must come before CookieSyncManager.getInstance below, which otherwise
			// throws.
			CookieSyncManager.createInstance(context);
			final CookieManager cookieManager = CookieManager.getInstance();
			for (int i = 0; i < cookies.length; i++) {
				String cookie = cookies[i];
				// The URL lists are fetched again for each cookie. Two cookies and three cookie
				// URLs give six setCookie calls from this list alone.
				String urls[] = AppState.getCookieUrls();
				if (urls != null) {
					for (int j = 0; j < urls.length; j++) {
						String url = urls[j];
						if (!TextUtils.isEmpty(url)) {
							cookieManager.setCookie(url, cookie);
						}
					}
				}
				urls = AppState.getShopUrls();
				if (urls != null) {
					for (int j = 0; j < urls.length; j++) {
						String url = urls[j];
						if (!TextUtils.isEmpty(url)) {
							cookieManager.setCookie(url, cookie);
						}
					}
				}
				urls = AppState.getShopExtraUrls();
				if (urls != null) {
					for (int j = 0; j < urls.length; j++) {
						String url = urls[j];
						if (!TextUtils.isEmpty(url)) {
							cookieManager.setCookie(url, cookie);
						}
					}
				}
				urls = AppState.getExtraCookieUrls();
				if (urls != null) {
					for (int j = 0; j < urls.length; j++) {
						String url = urls[j];
						if (!TextUtils.isEmpty(url)) {
							cookieManager.setCookie(url, cookie);
						}
					}
				}
				urls = AppState.getOtherCookieUrls();
				if (urls != null) {
					for (int j = 0; j < urls.length; j++) {
						String url = urls[j];
						if (!TextUtils.isEmpty(url)) {
							cookieManager.setCookie(url, cookie);
						}
					}
				}
			}
			// sync pushes the cookies set above to persistent storage.
			final CookieSyncManager cookieSyncManager = CookieSyncManager.getInstance();
			cookieSyncManager.sync();
		}
	}
}
