/*
 * Robolectric tests that start the main screen as the launcher does, open its network tab and
 * check what the BookShopView asks its WebViews to load. Because Robolectric's WebView loads
 * nothing, a test fires the page callbacks itself through pageLoaded and then reads each WebView's
 * last loaded URL. Work that runs on worker threads is waited for with await, which also runs
 * posted results on the main looper. The static helpers launch, await, pressBack, field and
 * pageLoaded are shared with WebShopViewTest.
 */
package com.dalralio.bookmanager.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.webkit.CookieManager;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;

import com.dalralio.Device;
import com.dalralio.R;
import com.dalralio.bookmanager.AppSettings2;
import com.dalralio.bookmanager.AppState;
import com.dalralio.bookmanager.SmartqDevice;
import com.dalralio.bookmanager.activity.MainActivity;
import com.dalralio.bookstore.activity.ShopViewLocal;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

/**
 * The network shop tab of the public edition, from the launcher on: its status page, cookies, home page, links,
 * history, network changes, page dialogs, community links and downloads; and the own-device edition's limits.
 */
@RunWith(RobolectricTestRunner.class)
public class BookShopViewTest {
	/**
	 * The shop's home page; the first load appends the screen size to it as a query.
	 */
	static final String HOME = "http://shop.example/home.php";
	MainActivity activity;
	BookShopView shop;

	/**
	 * Sets the activity and shop fields that the other steps of each test read, so every test
	 * calls it, or assigns them itself, before using them.
	 */
	void openShopTab() throws Exception {
		activity = launch();
		activity.findViewById(R.id.network_layout).performClick();
		shop = Shelf.first(activity.getWindow().getDecorView(), BookShopView.class);
		assertTrue(shop.isShown());
	}

	/** Builds the main screen as the launcher does, on an empty storage card, with the stand-in servers. */
	public static MainActivity launch() throws Exception {
		// Resetting the card and the app's singletons comes first, so that nothing from an earlier
		// test reaches the activity built below.
		Shelf.card();
		Device.connect();
		return Shelf.start().activity;
	}

	/** Runs the main looper until the condition holds, waiting at most ten seconds for the worker threads. */
	public static void await(Callable<Boolean> condition) throws Exception {
		// At most 200 rounds of 50 ms, about ten seconds. A condition that already holds costs no
		// wait. Each round sleeps so the worker threads can progress, then idles the main looper
		// so their posted results are applied.
		for (int i = 0; i < 200 && !condition.call(); i++) {
			Thread.sleep(50);
			ShadowLooper.idleMainLooper();
		}
		// The condition is checked once more after the last round, so a timeout fails the test
		// here.
		assertTrue(condition.call());
	}

	/** A press of the back key: down, then up. */
	public static boolean pressBack(MainActivity activity) {
		// Only the key-down result is returned; the key-up still follows, so handlers that act on
		// release also run.
		boolean handled = activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		// Work that the key handlers post runs before the caller asserts.
		ShadowLooper.idleMainLooper();
		return handled;
	}

	static WebView field(Object owner, String name) throws Exception {
		// getDeclaredField sees only fields declared on the owner's own class, not inherited ones;
		// any other field or type fails the test with an exception.
		Field field = owner.getClass().getDeclaredField(name);
		field.setAccessible(true);
		return (WebView) field.get(owner);
	}

	/** What the WebView reports for its last URL: started, progress, finished (Robolectric's WebView loads nothing). */
	static void pageLoaded(WebView view) {
		String url = shadowOf(view).getLastLoadedUrl();
		// Replays a real load's order: started, full progress, finished. The chrome client may be
		// unset, so progress is skipped then.
		shadowOf(view).getWebViewClient().onPageStarted(view, url, null);
		if (shadowOf(view).getWebChromeClient() != null) {
			shadowOf(view).getWebChromeClient().onProgressChanged(view, 100);
		}
		shadowOf(view).getWebViewClient().onPageFinished(view, url);
		ShadowLooper.idleMainLooper();
	}

	void awaitHome() throws Exception {
		// The shop's WebView is created later than the tab, hence the null check; any loaded URL
		// counts as the home page having been requested.
		await(() -> shop.webView != null && shadowOf(shop.webView).getLastLoadedUrl() != null);
	}

	@Test
	public void statusPageThenHomeWithCookiesAndScreenSize() throws Exception {
		openShopTab();
		WebView status = field(shop, "scriptWebView");
		assertEquals("file:///android_asset/online/tablecaseweb_en.html", shadowOf(status).getLastLoadedUrl());
		assertTrue(shadowOf(status).getJavascriptInterface("tablecaseweb_en") instanceof TableCaseEnJsInterface);
		try (InputStream page = activity.getAssets().open("online/tablecaseweb_en.html")) {
			String html = new String(page.readAllBytes(), StandardCharsets.UTF_8);
			// The bundled status page must call back through the same interface name under which
			// the view registers its bridge.
			assertTrue(html.contains("function show(n)") && html.contains("window.tablecaseweb_en.retry()"));
		}
		pageLoaded(status);
		// Advances the looper's clock by 300 ms, so that a delayed switch of the status page runs,
		// and showing state 0 is expected.
		ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
		assertEquals("javascript:show(0)", shadowOf(status).getLastLoadedUrl());

		awaitHome();
		String cookie = CookieManager.getInstance().getCookie("http://shop.example/");
		// The cookie itself is the failure message, so a mismatch shows what was set.
		assertTrue(cookie, cookie.contains(AppSettings2.buildUserIdParam(SmartqDevice.getSmartqDeviceId(activity))));
		DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
		// Example: on a 480 by 800 display the expected URL is HOME?width=480&height=800.
		assertEquals(HOME + "?width=" + metrics.widthPixels + "&height=" + metrics.heightPixels,
				shadowOf(shop.webView).getLastLoadedUrl());
		pageLoaded(shop.webView);
		assertTrue(shop.webView.isShown());
	}

	@Test
	public void searchFromTheSearchBarAndBackThroughHistory() throws Exception {
		openShopTab();
		awaitHome();
		EditText keyword = (EditText) activity.findViewById(R.id.search_content_edittext);
		keyword.setText("tech books");
		activity.findViewById(R.id.search_control).performClick();
		ShadowLooper.idleMainLooper();
		// The keyword is form-encoded: the space in "tech books" becomes "+".
		assertEquals("http://shop.example/search.php?wd=tech+books", shadowOf(shop.webView).getLastLoadedUrl());

		// what the WebView would have in its history: the two pages and an anchor on the last
		shadowOf(shop.webView).pushEntryToHistory(HOME);
		shadowOf(shop.webView).pushEntryToHistory("http://shop.example/search.php?wd=tech+books");
		shadowOf(shop.webView).pushEntryToHistory("http://shop.example/search.php?wd=tech+books#");
		// The count is taken before the press, so earlier goBack calls do not affect the check
		// below.
		int back = shadowOf(shop.webView).getGoBackInvocations();
		assertTrue(pressBack(activity));
		// the anchor entry is stepped over: two steps back, to the page before the search
		assertEquals(back + 2, shadowOf(shop.webView).getGoBackInvocations());
		assertTrue(shop.isShown());
	}

	@Test
	public void reconnectingReloadsAfterAFailedPage() throws Exception {
		openShopTab();
		awaitHome();
		// Kept to check that the reconnect returns to this page and not to the failed one.
		String home = shadowOf(shop.webView).getLastLoadedUrl();
		shop.loadWebShopUrl("http://shop.example/webservice.php?q=shop");
		ShadowLooper.idleMainLooper();
		assertEquals("http://shop.example/webservice.php?q=shop", shadowOf(shop.webView).getLastLoadedUrl());

		ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Saved so the same network can be restored later in the test.
		NetworkInfo network = connectivity.getActiveNetworkInfo();
		shadowOf(connectivity).setActiveNetworkInfo(null);
		// With no active network, the Wi-Fi state broadcast makes the shop mark itself
		// disconnected.
		activity.sendBroadcast(new Intent("android.net.wifi.STATE_CHANGE"));
		ShadowLooper.idleMainLooper();
		assertFalse(shop.connected);
		// -2 is WebViewClient's host-lookup error code, the failure an offline device reports.
		shadowOf(shop.webView).getWebViewClient().onReceivedError(shop.webView, -2, "offline",
				"http://shop.example/webservice.php?q=shop");
		ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
		// After the failure, the status page is switched to state 2 within the 300 ms advanced
		// above.
		assertEquals("javascript:show(2)", shadowOf(field(shop, "scriptWebView")).getLastLoadedUrl());

		shadowOf(connectivity).setActiveNetworkInfo(network);
		activity.sendBroadcast(new Intent("android.net.wifi.STATE_CHANGE"));
		ShadowLooper.idleMainLooper();
		assertTrue(shop.connected);
		// Once connected again, the shop loads its home URL instead of retrying the page that
		// failed.
		assertEquals(home, shadowOf(shop.webView).getLastLoadedUrl());
	}

	@Test
	public void pageAlertConfirmAndPromptBecomeDialogs() throws Exception {
		openShopTab();
		awaitHome();
		WebChromeClient chrome = shadowOf(shop.webView).getWebChromeClient();
		// The no-op receiver lets the result record whether the dialog confirmed or cancelled.
		JsResult alert = new JsResult(r -> { });
		// True means the view takes over the alert and shows its own dialog.
		assertTrue(chrome.onJsAlert(shop.webView, HOME, "Saved", alert));
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals(activity.getText(R.string.dialog_tip_title), shadowOf(dialog).getTitle());
		assertEquals("Saved", shadowOf(dialog).getMessage());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertTrue(alert.getResult());

		JsResult confirm = new JsResult(r -> { });
		chrome.onJsConfirm(shop.webView, HOME, "Delete?", confirm);
		dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		// On the confirm dialog, the neutral button cancels, so the result is false.
		dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		ShadowLooper.idleMainLooper();
		assertFalse(confirm.getResult());

		JsPromptResult prompt = new JsPromptResult(r -> { });
		chrome.onJsPrompt(shop.webView, HOME, "Name?", "me", prompt);
		dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		EditText value = (EditText) dialog.findViewById(R.id.EditText_PROM);
		// The prompt's default value fills the dialog's text field; the result comes from that
		// field when the positive button is pressed.
		assertEquals("me", value.getText().toString());
		value.setText("reader");
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals("reader", prompt.getStringResult());
	}

	@Test
	public void communityLinksOpenTheFansPanelOthersLoadHere() throws Exception {
		openShopTab();
		awaitHome();
		WebViewClient client = shadowOf(shop.webView).getWebViewClient();
		// A link on the shop's own site is handled by loading it in the same WebView.
		assertTrue(client.shouldOverrideUrlLoading(shop.webView, "http://shop.example/list.php"));
		assertEquals("http://shop.example/list.php", shadowOf(shop.webView).getLastLoadedUrl());

		String topic = "http://www.community.example/topic.php?id=7";
		assertTrue(client.shouldOverrideUrlLoading(shop.webView, topic));
		ShadowLooper.idleMainLooper();
		// A community link leaves the shop's page unchanged and goes to the fans panel instead.
		assertEquals("http://shop.example/list.php", shadowOf(shop.webView).getLastLoadedUrl());
		WebShopView fans = Shelf.first(activity.findViewById(R.id.content), WebShopView.class);
		assertNotNull(fans);
		// The fans panel creates and loads its WebView asynchronously, hence the wait.
		await(() -> fans.webView != null && topic.equals(shadowOf(fans.webView).getLastLoadedUrl()));
	}

	@Test
	public void downloadsGoToTheStoreDownloads() throws Exception {
		openShopTab();
		awaitHome();
		// Arguments: URL, user agent, no content disposition, MIME type and a length of 0.
		shadowOf(shop.webView).getDownloadListener().onDownloadStart("http://shop.example/files/issue-205.pdf",
				"Android", null, "application/pdf", 0);
		// The expected file name is the URL's last path segment.
		File book = new File(AppSettings2.getAutoStoreDownloadDirectory(activity), "issue-205.pdf");
		// Any bytes in the file show the download has been written; it runs off the main thread.
		await(() -> book.length() > 0);
	}

	/** The own-device edition (model T20) has the local store in the network tab; the web shop keeps its limits. */
	@Test
	@LazyApplication(LazyApplication.LazyLoad.ON)
	public void ownDeviceEditionShowsTheLocalStore() throws Exception {
		// The model is set before launch, and the application is created lazily, so the app reads
		// this model when choosing its edition.
		ShadowBuild.setModel("T20");
		activity = launch();
		assertFalse(AppSettings2.publicVersion);
		activity.findViewById(R.id.network_layout).performClick();
		ShadowLooper.idleMainLooper();
		assertTrue(Shelf.first(activity.getWindow().getDecorView(), ShopViewLocal.class).isShown());
		shop = Shelf.first(activity.getWindow().getDecorView(), BookShopView.class);
		// The web shop still exists in this edition, but stays hidden behind the local store.
		assertFalse(shop.isShown());
		awaitHome();
		// In this edition the shop's user agent is the device information string.
		assertEquals(AppSettings2.buildDeviceInfo(activity), shop.webView.getSettings().getUserAgentString());
		shop.loadWebShopUrl(AppState.getRestrictedUrl());
		ShadowLooper.idleMainLooper();
		// The restricted address is refused, so the WebView's last URL stays something else.
		assertFalse(AppState.getRestrictedUrl().equals(shadowOf(shop.webView).getLastLoadedUrl()));
	}
}
