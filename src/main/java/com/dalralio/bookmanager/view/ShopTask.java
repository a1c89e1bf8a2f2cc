package com.dalralio.bookmanager.view;

import com.dalralio.bookmanager.active.NamedTask;

/**
 * Cookie step of the fans panel, as LoadCookieTask is for the shop tab: pushes the stored cookies,
 * marks cookies loaded and asks the view to load.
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
		LoadCookieTask.loadCookies(shop.activity);
		shop.markCookieLoaded();
		shop.handler.sendEmptyMessage(WebShopView.LoadCookieMsg);
	}
}
