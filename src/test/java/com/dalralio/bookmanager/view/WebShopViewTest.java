/*
 * Robolectric test of the fans panel that the main screen opens on a community-link broadcast. It
 * checks the panel's status page and bridge, waits until the panel's own WebView loads the link,
 * then shows that the back key first steps back through that WebView's history and, with no
 * history left, closes the drawer while the activity keeps running.
 */
package com.dalralio.bookmanager.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.SlidingDrawer;

import com.dalralio.R;
import com.dalralio.bookmanager.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/**
 * The fans panel that MainActivity opens for a community link: its status page, the page itself, its history
 * and its closing by the back key.
 */
@RunWith(RobolectricTestRunner.class)
public class WebShopViewTest {

	@Test
	public void communityLinkOpensThePanelBackClosesIt() throws Exception {
		MainActivity activity = BookShopViewTest.launch();
		String topic = "http://www.community.example/topic.php?id=7";
		// The broadcast's action and its extra carrying the link share the same string.
		Intent link = new Intent("fansjumpurlload");
		link.putExtra("fansjumpurlload", topic);
		activity.sendBroadcast(link);
		ShadowLooper.idleMainLooper();

		SlidingDrawer drawer = (SlidingDrawer) activity.findViewById(R.id.fans_drawer);
		assertTrue(drawer.isOpened());
		WebShopView fans = Shelf.first(activity.findViewById(R.id.content), WebShopView.class);
		WebView status = BookShopViewTest.field(fans, "menuWebView");
		assertEquals("file:///android_asset/online/tablecaseweb_en.html", shadowOf(status).getLastLoadedUrl());
		assertTrue(shadowOf(status).getJavascriptInterface("tablecaseweb_en") instanceof TablecasewebEnBridge);
		BookShopViewTest.await(() -> fans.webView != null && topic.equals(shadowOf(fans.webView).getLastLoadedUrl()));
		BookShopViewTest.pageLoaded(fans.webView);
		assertTrue(fans.webView.isShown());

		shadowOf(fans.webView).pushEntryToHistory("http://www.community.example/");
		shadowOf(fans.webView).pushEntryToHistory(topic);
		assertTrue(BookShopViewTest.pressBack(activity));
		// With history present, one press calls goBack once and leaves the drawer open.
		assertEquals(1, shadowOf(fans.webView).getGoBackInvocations());
		assertTrue(drawer.isOpened());

		// The second press closes the drawer without finishing the activity.
		assertTrue(BookShopViewTest.pressBack(activity));
		assertFalse(drawer.isOpened());
		assertFalse(activity.isFinishing());
	}
}
