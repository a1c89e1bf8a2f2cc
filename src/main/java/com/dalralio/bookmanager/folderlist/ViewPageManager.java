package com.dalralio.bookmanager.folderlist;

import java.util.ArrayList;

import com.dalralio.bookmanager.activity.MainActivity;
import com.dalralio.bookmanager.view.BookShelfView;
import com.dalralio.bookmanager.view.BookShopView;
import com.dalralio.bookmanager.view.LayView;
import com.dalralio.bookstore.activity.ShopViewLocal;

/**
 * The three pages of the main screen, by tab index: 0 the bookshelf, 1 the web shop (public
 * edition), 2 the local store (own-device edition).
 */
public final class ViewPageManager {
	private final ArrayList<LayView> pages = new ArrayList<LayView>();

	public ViewPageManager(MainActivity activity) {
		pages.add(new BookShelfView(activity));
		pages.add(new BookShopView(activity));
		pages.add(new ShopViewLocal(activity));
	}

	public ArrayList<LayView> getPages() {
		return pages;
	}

	public LayView getPage(int index) {
		return pages.get(index);
	}
}
