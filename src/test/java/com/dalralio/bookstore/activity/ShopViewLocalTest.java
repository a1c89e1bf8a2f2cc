/*
 * Drives ShopViewLocal, the store view Store.shop takes from MainActivity. The tests cover its
 * home page with category gallery, advertisement carousel and banner WebView, the paged book grid
 * of a category, web categories shown in the body WebView, the back key inside web pages, and
 * search. pullUp triggers paging by dragging a PullToRefreshGridView up from its last row. Web
 * navigation is driven by calling the shadow WebViewClient directly, and pageStarted adds history
 * entries.
 */
package com.dalralio.bookstore.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.dalralio.R;
import com.dalralio.bookmanager.AppState;
import com.dalralio.bookmanager.activity.MainActivity;
import com.dalralio.bookstore.Store;
import com.dalralio.bookstore.cache.CachePath;
import com.dalralio.bookstore.view.PullToRefreshGridView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.Map;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class ShopViewLocalTest {

	@Test
	public void homeShowsCategoriesGalleriesAdsAndBannerAndCleansItsCacheOnExit() throws Exception {
		MainActivity activity = Store.open();
		ShopViewLocal shop = Store.shop(activity);
		AdapterView<?> categories = (AdapterView<?>) shop.findViewById(R.id.categoryGalleryView);
		// the server's five categories and the network resources entry
		assertEquals(6, categories.getAdapter().getCount());
		assertEquals("Story Book 1", ((TextView) shop.findViewById(R.id.gallery_book_name)).getText().toString());
		Store.until(() -> shop.mHomepageAdvertisement != null && shop.mHomepageAdvertisement.getVisibility() == View.VISIBLE);
		// Three advertisement images are cached once the carousel is visible.
		assertEquals(3, new File(CachePath.advsPath).list().length);
		// the carousel turns on by itself every few seconds
		int first = shop.mHomepageAdvertisement.getSelectedItemPosition();
		// Each round sleeps 10 ms and runs 1 second of main-looper time, for at most 100 rounds.
		// The selection must then have moved by exactly one.
		for (int i = 0; i < 100 && shop.mHomepageAdvertisement.getSelectedItemPosition() == first; i++) {
			Thread.sleep(10);
			ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		}
		assertEquals(first + 1, shop.mHomepageAdvertisement.getSelectedItemPosition());
		// an issue's advertisement opens the issue
		shop.mHomepageAdvertisement.performItemClick(null, 1, 1);
		assertEquals(BookDetailActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		WebView banner = (WebView) shop.findViewById(R.id.localshop_head_webview);
		assertEquals("http://0.0.0.0", shadowOf(banner).getLastLoadedUrl());
		File covers = new File(CachePath.coversPath);
		Store.until(() -> covers.list().length > 0);

		// A stray cover and a file in the lists cache are made before exiting. Confirming the exit
		// dialog must delete both while the covers fetched earlier stay.
		File stale = new File(covers, "stale.png");
		File temporary = new File(CachePath.listsPath, "temporary");
		assertTrue(stale.createNewFile() && temporary.createNewFile());
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		ShadowDialog.getLatestDialog().findViewById(R.id.action_dialog_positive).performClick();
		assertFalse(stale.exists() || temporary.exists());
		assertTrue(covers.list().length > 0);

		// a link in the banner goes to the main screen
		shadowOf(banner).getWebViewClient().shouldOverrideUrlLoading(banner, "http://shop.example/pages/offer.html");
		String jump = null;
		// Broadcasts are scanned in order, so the last fansjumpurlload intent decides the link
		// checked.
		for (Intent sent : shadowOf(activity.getApplication()).getBroadcastIntents()) {
			if ("fansjumpurlload".equals(sent.getAction())) jump = sent.getStringExtra("fansjumpurlload");
		}
		assertEquals("http://shop.example/pages/offer.html", jump);
	}

	@Test
	public void categoryGridPagesKeepsItsCacheAndWebCategoriesOpenTheirPages() throws Exception {
		MainActivity activity = Store.open();
		ShopViewLocal shop = Store.shop(activity);
		AdapterView<?> categories = (AdapterView<?>) shop.findViewById(R.id.categoryGalleryView);
		categories.performItemClick(null, 2, 2);
		PullToRefreshGridView pull = (PullToRefreshGridView) shop.findViewById(R.id.gridview_booklist);
		GridView grid = pull.getRefreshableView();
		// Category 2 shows 30 books. One pull adds the last 5, up to Story Book 35 at position 34,
		// and another pull finds none left.
		Store.until(() -> grid.getCount() == 30);
		pullUp(pull);
		Store.until(() -> grid.getCount() == 35);
		assertEquals("Story Book 35", ((Map<?, ?>) grid.getItemAtPosition(34)).get("name"));
		pullUp(pull);
		Store.toast(R.string.localshop_homepage_nomore_books);

		// leaving the category keeps its two pages: coming back shows them without asking the server
		categories.performItemClick(null, 1, 1);
		Store.until(() -> grid.getCount() == 15);
		categories.performItemClick(null, 2, 2);
		// Only the main looper runs, so the 35 books must come from the cache kept for category 2.
		ShadowLooper.idleMainLooper();
		assertEquals(35, grid.getCount());

		// Items 4 and 5 are web categories: one loads its page into the body, the other AppState's
		// network resources address.
		categories.performItemClick(null, 4, 4);
		WebView body = (WebView) shop.findViewById(R.id.localshop_body_webview);
		assertEquals("http://shop.example/pages/downloads.html", shadowOf(body).getLastLoadedUrl());
		categories.performItemClick(null, 5, 5);
		assertEquals(AppState.getNetworkResUrl(), shadowOf(body).getLastLoadedUrl());
		// links load in place, but the account page of the site opens the store's own
		shadowOf(body).getWebViewClient().shouldOverrideUrlLoading(body, "http://shop.example/pages/offer.html");
		assertEquals("http://shop.example/pages/offer.html", shadowOf(body).getLastLoadedUrl());
		shadowOf(body).getWebViewClient().shouldOverrideUrlLoading(body, AppState.getPersonalCenterUrl());
		Store.until(() -> activity.findViewById(R.id.localshop_register_ok_button) != null);
	}

	@Test
	public void backKeyInAWebPageGoesBackToThePageBeforeAFollowedLink() throws Exception {
		MainActivity activity = Store.open();
		ShopViewLocal shop = Store.shop(activity);
		((AdapterView<?>) shop.findViewById(R.id.categoryGalleryView)).performItemClick(null, 4, 4);
		WebView body = (WebView) shop.findViewById(R.id.localshop_body_webview);
		// Each page start records the loaded address, so the history holds the downloads page and
		// then the offer page. The back key must call goBack once and return to downloads.
		pageStarted(body);
		shadowOf(body).getWebViewClient().shouldOverrideUrlLoading(body, "http://shop.example/pages/offer.html");
		pageStarted(body);
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(1, shadowOf(body).getGoBackInvocations());
		assertEquals("http://shop.example/pages/downloads.html", body.getUrl());
	}

	/** The WebView commits its last loaded address to its history and reports the page started, as a real one does. */
	static void pageStarted(WebView view) {
		// The entry is pushed before onPageStarted runs, so the client sees the page already in
		// history; idling then runs what it posted.
		String url = shadowOf(view).getLastLoadedUrl();
		shadowOf(view).pushEntryToHistory(url);
		shadowOf(view).getWebViewClient().onPageStarted(view, url, null);
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void searchFromTheMainSearchBarShowsTheIssuesFoundPageByPage() throws Exception {
		MainActivity activity = Store.open();
		// The grid from the first search is read after the second, so both searches fill one view:
		// 4 garden issues, then 30 story books and 5 more after a pull.
		GridView grid = Store.search(activity, "garden", 4);
		assertEquals("Garden Weekly 2024-03-25", ((Map<?, ?>) grid.getItemAtPosition(0)).get("name"));
		Store.search(activity, "story", 30);
		PullToRefreshGridView pull = (PullToRefreshGridView) Store.shop(activity).findViewById(R.id.localshop_search_gridview);
		pullUp(pull);
		Store.until(() -> grid.getCount() == 35);
		assertEquals("Story Book 1", ((Map<?, ?>) grid.getItemAtPosition(34)).get("name"));
		pullUp(pull);
		Store.toast(R.string.localshop_homepage_nomore_books);
	}

	/** Scrolls the grid to its end and drags it up from its last row. */
	static void pullUp(PullToRefreshGridView pull) {
		GridView grid = pull.getRefreshableView();
		// Selecting the last item and waiting until it is visible puts the grid at its end before
		// the drag.
		grid.setSelection(grid.getCount() - 1);
		Store.until(() -> grid.getLastVisiblePosition() == grid.getCount() - 1);
		// Scrolls the last row flush with the grid's bottom: a bottom of 1050 in a 1000-pixel grid
		// scrolls by 50.
		grid.scrollListBy(grid.getChildAt(grid.getChildCount() - 1).getBottom() - grid.getHeight());
		long now = SystemClock.uptimeMillis();
		int y = grid.getBottom() - 1;
		// A down event one pixel above the grid's bottom and a move 100 pixels higher, both with
		// the same timestamp, make the upward drag.
		pull.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, y, 0));
		pull.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 10, y - 100, 0));
	}
}
