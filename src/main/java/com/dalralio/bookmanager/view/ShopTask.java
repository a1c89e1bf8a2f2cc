package com.dalralio.bookmanager.view;

import android.text.TextUtils;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.dalralio.bookmanager.AppState;
import com.dalralio.bookmanager.active.NamedTask;

/**
 * Cookie step of the fans panel, as LoadCookieTask is for the shop tab: pushes every stored cookie
 * to each non-empty URL of the five URL lists, syncs, marks cookies loaded and asks the view to load.
 */
final class ShopTask extends NamedTask {
	final WebShopView shop;

	ShopTask(final WebShopView shop) {
		super();
		this.shop = shop;
	}

	@Override
	public final String getTaskName() {
		return "ShopTask";
	}

	@Override
	public final void run() {
		String[] cookies = AppState.getCookies();
		if (cookies != null) {
			CookieSyncManager.createInstance(shop.activity);
			final CookieManager cookieManager = CookieManager.getInstance();
			for (int i = 0; i < cookies.length; i++) {
				String[][] lists = { AppState.getCookieUrls(), AppState.getShopUrls(), AppState.getShopExtraUrls(),
						AppState.getExtraCookieUrls(), AppState.getOtherCookieUrls() };
				for (int k = 0; k < lists.length; k++) {
					if (lists[k] == null) {
						continue;
					}
					for (int j = 0; j < lists[k].length; j++) {
						if (!TextUtils.isEmpty(lists[k][j])) {
							cookieManager.setCookie(lists[k][j], cookies[i]);
						}
					}
				}
			}
			CookieSyncManager.getInstance().sync();
		}
		shop.markCookieLoaded();
		shop.handler.sendEmptyMessage(WebShopView.LoadCookieMsg);
	}
}
