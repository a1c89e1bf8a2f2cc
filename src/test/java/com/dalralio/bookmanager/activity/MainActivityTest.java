/*
 * Starts the main activity through Shelf on a freshly prepared card and a connected device, then
 * drives it as a user would, with clicks, keys, touches and broadcasts. Each test checks the
 * visible views, toasts, dialogs, preferences and started services. The fields main and activity
 * hold the current run; restart ends it through exit and starts a new one, which is how tests
 * check what lasts from one run to the next. Helpers settle the shelf after each input, run the
 * main looper until a condition holds, advance the worker thread's looper, and collect and run the
 * services the activity started.
 */
package com.dalralio.bookmanager.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Process;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalralio.Device;
import com.dalralio.R;
import com.dalralio.bookmanager.AppSettings2;
import com.dalralio.bookmanager.active.ActivationManager;
import com.dalralio.bookmanager.active.DownloadInfo;
import com.dalralio.bookmanager.config.ConfigManager;
import com.dalralio.bookmanager.upgrade.UpdateWelcomeService;
import com.dalralio.bookmanager.view.BookShelfView;
import com.dalralio.bookmanager.view.BookShopView;
import com.dalralio.bookmanager.view.GuideView;
import com.dalralio.bookmanager.view.Shelf;
import com.dalralio.bookstore.activity.ShopViewLocal;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.time.Duration;
import java.util.concurrent.Callable;

/**
 * The main screen as the launcher starts it: welcome, guide and tabs, the category list, the
 * search bar, the ad and fans pages, network changes, drag tips, the scan header, the menu key,
 * the exit and the automatic update check.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	Shelf main;
	MainActivity activity;

	@Before
	public void card() throws Exception {
		// Runs before each test: the card is reset, the device connected and the drag-tips flag
		// cleared, because that static flag would otherwise carry over from an earlier test.
		Shelf.card();
		Device.connect();
		AppSettings2.dragTipsShown = false;
	}

	@After
	public void exit() {
		// A test may already have destroyed the activity itself, as the exit test does, so a
		// second destroy is skipped.
		if (main != null && !main.activity.isDestroyed()) {
			main.controller.pause().stop().destroy();
		}
	}

	void start() {
		main = Shelf.start();
		activity = main.activity;
	}

	void restart() {
		exit();
		start();
	}

	View view(int id) {
		return activity.findViewById(id);
	}

	String text(int id) {
		return ((TextView) view(id)).getText().toString();
	}

	void click(int id) {
		view(id).performClick();
		// Settling after each click lets posted work finish before the test looks at the views.
		main.settle();
	}

	void key(int code) {
		// Both a down and an up event are sent, as a real key press delivers both to the activity.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
		main.settle();
	}

	void touch() {
		// Only a down event at (10, 10) is sent; the drag tips are expected to close on it.
		activity.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
	}

	void search(String keyword) {
		((TextView) view(R.id.search_content_edittext)).setText(keyword);
		click(R.id.search_control);
	}

	<T extends View> T page(Class<T> type) {
		return Shelf.first(view(R.id.mainview_content), type);
	}

	/** The address last loaded by the page's own web view (Robolectric's WebView loads nothing). */
	static String loaded(View page) throws Exception {
		// The page keeps its web view in a private field named webView, read by reflection; a page
		// that has not built one yet gives null.
		Field field = page.getClass().getDeclaredField("webView");
		field.setAccessible(true);
		WebView webView = (WebView) field.get(page);
		return webView == null ? null : shadowOf(webView).getLastLoadedUrl();
	}

	/** Runs the main looper until the condition holds, for at most 20 s. */
	static void until(Callable<Boolean> condition) throws Exception {
		// The limit is 20 s in nanoseconds. The condition is checked before any wait, so a
		// condition that already holds returns at once. Each round sleeps 20 ms to let background
		// threads run, then idles the main looper.
		long end = System.nanoTime() + 20_000_000_000L;
		while (!condition.call()) {
			assertTrue("timed out", System.nanoTime() < end);
			Thread.sleep(20);
			ShadowLooper.idleMainLooper();
		}
	}

	/** Lets the time pass on the main screen's worker thread. */
	void work(long ms) {
		// Idling the worker looper for ms milliseconds runs the tasks posted to it with delays up
		// to that span; for example, work(5000) runs the tasks delayed by up to 5 s.
		shadowOf(activity.workHandler.getLooper()).idleFor(Duration.ofMillis(ms));
	}

	/** The last start of the service since the last look, or null. */
	static Intent started(Class<?> type) {
		Intent found = null;
		Intent intent;
		// Drains every service start recorded since the last call and keeps the last one for the
		// class. Starts of other services are dropped too, so a second call in a row gives null.
		while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
			if (type.getName().equals(intent.getComponent().getClassName())) {
				found = intent;
			}
		}
		return found;
	}

	/** Runs a service the app started, as the system would. */
	static void run(Intent intent) throws Exception {
		// Creates the service named in the intent and delivers one start command with start id 1,
		// as the system does after startService.
		Robolectric.buildService(Class.forName(intent.getComponent().getClassName())
				.asSubclass(android.app.Service.class), intent).create().startCommand(0, 1);
	}

	@Test
	public void launch() throws Exception {
		File book = Shelf.pdf("Books/Atlas.pdf");
		Shelf.shelve(book);
		start();
		assertEquals("1.0", text(R.id.welcome_version));
		GuideView guide = Shelf.first(activity.getWindow().getDecorView(), GuideView.class);
		ViewGroup pages = (ViewGroup) view(R.id.mainview_content);
		// The content area holds three pages, and the shelf comes first and is visible.
		assertEquals(3, pages.getChildCount());
		assertTrue(pages.getChildAt(0).isShown());
		assertEquals("All books ( 1 ) ", text(R.id.shelf_title));
		// the user is told of the search of the storage
		assertTrue(ShadowToast.showedToast(activity.getString(R.string.mount_scanning)));
		assertTrue(ShadowToast.showedToast(activity.getString(R.string.mount_scan_over)));
		guide.findViewById(R.id.guide_finish).performClick();
		assertNull(view(R.id.welcome_view));
		assertFalse(guide.isShown());
		// a later resume looks for books that went away
		book.delete();
		// The book's file was deleted from storage, so the resume must drop it from the shelf and
		// the count falls from 1 to 0.
		main.controller.pause().resume();
		main.settle();
		assertEquals("All books ( 0 ) ", text(R.id.shelf_title));
		// the guide shows once
		restart();
		// After the restart neither the guide nor the welcome view appears, because the finished
		// guide is remembered.
		assertNull(Shelf.first(activity.getWindow().getDecorView(), GuideView.class));
		assertNull(view(R.id.welcome_view));
	}

	@Test
	public void welcomePicture() throws Exception {
		start();
		// 5 s of worker time pass before the start is looked for, so the welcome service is
		// started by delayed work on that thread.
		work(5000);
		run(started(UpdateWelcomeService.class));
		until(() -> UpdateWelcomeService.isWelcomeActive(activity));
		exit();
		// An activity that is only created, not resumed, shows the picture the service fetched:
		// the small logo instead of the large one, with the network picture set.
		activity = Robolectric.buildActivity(MainActivity.class).create().get();
		assertEquals(View.VISIBLE, view(R.id.welcome_logo_small).getVisibility());
		assertEquals(View.GONE, view(R.id.welcome_logo).getVisibility());
		assertNotNull(((ImageView) view(R.id.welcome_net_pic)).getDrawable());
		// past its end date
		activity.getSharedPreferences("UpdateWelcome", 0).edit().putLong("endtime", System.currentTimeMillis() - 1)
				.commit();
		// The end time was set one millisecond in the past, so this creation drops the small logo
		// and the picture.
		activity = Robolectric.buildActivity(MainActivity.class).create().get();
		assertEquals(View.GONE, view(R.id.welcome_logo_small).getVisibility());
		assertNull(((ImageView) view(R.id.welcome_net_pic)).getDrawable());
	}

	@Test
	public void tabs() {
		start();
		ViewGroup pages = (ViewGroup) view(R.id.mainview_content);
		// The network tab shows the shop page and the search box and hides the other two pages; on
		// an ordinary model no alert dialog appears.
		click(R.id.network_layout);
		assertTrue(page(BookShopView.class).isShown());
		assertFalse(pages.getChildAt(0).isShown());
		assertFalse(pages.getChildAt(2).isShown());
		assertTrue(view(R.id.search_content_edittext).isShown());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		click(R.id.bookshelf_layout);
		assertTrue(page(BookShelfView.class).isShown());
		assertFalse(page(BookShopView.class).isShown());
		assertFalse(view(R.id.search_content_edittext).isShown());
	}

	@Test
	@LazyApplication(LazyApplication.LazyLoad.ON)
	public void ownDeviceTabs() {
		// Lazy loading of the application lets the model be set before the application is created.
		// With model T20 the start shows the please_install_own alert, and the network tab leads
		// to ShopViewLocal with no search box.
		ShadowBuild.setModel("T20");
		start();
		assertEquals(activity.getString(R.string.please_install_own), ((TextView) ShadowAlertDialog
				.getLatestAlertDialog().findViewById(android.R.id.message)).getText().toString());
		assertEquals(activity.getString(R.string.magazinemall), text(R.id.network_textview));
		click(R.id.network_layout);
		assertTrue(page(ShopViewLocal.class).isShown());
		assertFalse(page(BookShopView.class).isShown());
		assertNull(view(R.id.search_content_edittext));
	}

	@Test
	public void classification() {
		start();
		View list = page(BookShelfView.class).getClassificationView();
		assertFalse(list.isShown());
		// The open state of the classification list is kept: after a restart it is still open, and
		// closing it is saved in ConfigManager.
		click(R.id.classfication_layout);
		assertTrue(list.isShown());
		restart();
		assertTrue(page(BookShelfView.class).getClassificationView().isShown());
		click(R.id.classfication_layout);
		assertFalse(page(BookShelfView.class).getClassificationView().isShown());
		assertFalse(ConfigManager.getInstance(activity).isClassificationOpen());
	}

	@Test
	public void search() throws Exception {
		Shelf.shelve(Shelf.pdf("Books/Atlas.pdf"));
		Shelf.shelve(Shelf.pdf("Books/Zoo.pdf"));
		start();
		click(R.id.topview_search_layout);
		assertTrue(view(R.id.search_content_edittext).isShown());
		// A one-letter keyword is refused with the too-short toast and both books stay. Two
		// letters filter the shelf to the one title that contains them.
		search("a");
		assertEquals(activity.getString(R.string.websearchlenth_small), ShadowToast.getTextOfLatestToast());
		assertEquals("All books ( 2 ) ", text(R.id.shelf_title));
		search("at");
		assertEquals("All books ( 1 ) ", text(R.id.shelf_title));
		// The clear icon empties the search box and brings back the full shelf.
		click(R.id.search_content_right_imageview);
		assertEquals("", text(R.id.search_content_edittext));
		assertEquals("All books ( 2 ) ", text(R.id.shelf_title));
	}

	@Test
	public void adPage() throws Exception {
		start();
		WebView ad = (WebView) view(R.id.recentwebview_webview_landscape);
		// The ad request carries, in pixels, the weather_textsize dimension for the current
		// screen.
		String url = "http://service.example/webservice.php?q=ad&textsize="
				+ activity.getResources().getDimensionPixelSize(R.dimen.weather_textsize);
		assertEquals(url, shadowOf(ad).getLastLoadedUrl());
		// Even after the page finishes loading, the ad stays hidden in portrait; it shows only
		// after the switch to landscape.
		shadowOf(ad).getWebViewClient().onPageFinished(ad, url);
		assertFalse(ad.isShown());
		RuntimeEnvironment.setQualifiers("+land");
		main.controller.configurationChange(activity.getResources().getConfiguration());
		assertTrue(ad.isShown());
		// a link of the ad opens in the shop
		String link = "http://shop.example/book.php?id=201";
		// The client takes over the link and returns true, and the shop tab opens. The shop's web
		// view loads the link later, hence the wait.
		assertTrue(shadowOf(ad).getWebViewClient().shouldOverrideUrlLoading(ad, link));
		main.settle();
		assertTrue(page(BookShopView.class).isShown());
		until(() -> link.equals(loaded(page(BookShopView.class))));
	}
	@Test
	public void networkChange() throws Exception {
		start();
		WebView ad = (WebView) view(R.id.recentwebview_webview_landscape);
		ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = cm.getActiveNetworkInfo();
		// With no active network, a Wi-Fi state broadcast hides the ad. Once the network is
		// restored, a screen-on broadcast shows the ad again and reloads its address. Loading
		// about:blank in between makes that reload show up as the last loaded URL.
		shadowOf(cm).setActiveNetworkInfo(null);
		activity.sendBroadcast(new Intent("android.net.wifi.STATE_CHANGE"));
		main.settle();
		assertEquals(View.GONE, ad.getVisibility());
		ad.loadUrl("about:blank");
		shadowOf(cm).setActiveNetworkInfo(network);
		activity.sendBroadcast(new Intent("android.intent.action.SCREEN_ON"));
		main.settle();
		assertEquals(View.VISIBLE, ad.getVisibility());
		assertTrue(shadowOf(ad).getLastLoadedUrl().startsWith("http://service.example/webservice.php?q=ad"));
	}

	@Test
	public void dragTips() {
		start();
		click(R.id.classfication_layout);
		// Opening the classification list shows the drag tips, and the stored drag time reads 2 at
		// this point; a touch closes the tips.
		assertNotNull(activity.dragTipsView);
		assertEquals(2, AppSettings2.getDragTime(activity));
		touch();
		assertNull(activity.dragTipsView);
		// once a run, three runs at most
		click(R.id.classfication_layout);
		// Within one run the tips show only once, so closing and reopening the list brings no tips
		// while the static flag is set.
		click(R.id.classfication_layout);
		assertNull(activity.dragTipsView);
		// With the stored count set to 3 and the flag cleared, the next run shows the tips once
		// more. The run after that shows none, which is the three-run limit.
		AppSettings2.saveDragTime(activity, 3);
		AppSettings2.dragTipsShown = false;
		restart();
		click(R.id.classfication_layout);
		click(R.id.classfication_layout);
		assertNotNull(activity.dragTipsView);
		touch();
		AppSettings2.dragTipsShown = false;
		restart();
		click(R.id.classfication_layout);
		click(R.id.classfication_layout);
		assertNull(activity.dragTipsView);
	}

	@Test
	public void scanHeader() throws Exception {
		Shelf.pdf("Books/Atlas.pdf");
		start();
		click(R.id.shelf_import);
		// Import hides the main view and shows the result switcher with the intelligent scan
		// label. The switcher opens the scan list with import-all, and two steps up return to the
		// main view.
		assertFalse(view(R.id.mainview_main_show).isShown());
		assertTrue(view(R.id.switcher_result_local).isShown());
		assertEquals(activity.getString(R.string.intelligent_scan), text(R.id.intelligent_scan_textview));
		click(R.id.switcher_result_local);
		assertTrue(view(R.id.folder_import_all).isShown());
		click(R.id.folder_up);
		click(R.id.folder_up);
		assertTrue(view(R.id.mainview_main_show).isShown());
		assertFalse(view(R.id.switcher_result_local).isShown());
	}

	@Test
	public void menuKey() throws Exception {
		Shelf.shelve(Shelf.pdf("Books/Atlas.pdf"));
		start();
		// The menu key puts the shelf into editing, which shows the delete button on the book's
		// item.
		assertFalse(view(R.id.item_deletebtn).isShown());
		key(KeyEvent.KEYCODE_MENU);
		assertTrue(view(R.id.item_deletebtn).isShown());
	}

	@Test
	public void exitDialog() throws Exception {
		start();
		// With no download running, back asks only the exit question; the negative button closes
		// the dialog and leaves the activity running.
		key(KeyEvent.KEYCODE_BACK);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals(activity.getString(R.string.app_exit), ((TextView) dialog.findViewById(R.id.action_dialog_message))
				.getText().toString());
		dialog.findViewById(R.id.action_dialog_negative).performClick();
		assertFalse(dialog.isShowing());
		assertFalse(activity.isFinishing());
		// a book still downloading is told of: its server takes the request and does not answer yet
		String proxyPort = System.getProperty("http.proxyPort");
		// A local server socket with a backlog of one acts as the proxy. It accepts the download's
		// connection and never answers, so the download is still running when back is pressed. The
		// proxy setting is restored before the key press, and again in finally if anything fails.
		try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			System.setProperty("http.proxyPort", String.valueOf(server.getLocalPort()));
			DownloadInfo info = new DownloadInfo();
			info.downloadUrl = "http://shop.example/books/slow.pdf";
			// A code of 0 means addDownload accepted the download.
			assertEquals(0, ActivationManager.getInstance().addDownload(info).getCode());
			try (Socket request = server.accept()) {
				System.setProperty("http.proxyPort", proxyPort);
				key(KeyEvent.KEYCODE_BACK);
			}
		} finally {
			System.setProperty("http.proxyPort", proxyPort);
		}
		dialog = ShadowDialog.getLatestDialog();
		// While a download runs, the exit message gets the downloading line appended after a
		// newline.
		assertEquals(activity.getString(R.string.app_exit) + "\n" + activity.getString(R.string.downloading_exit),
				((TextView) dialog.findViewById(R.id.action_dialog_message)).getText().toString());
		dialog.findViewById(R.id.action_dialog_positive).performClick();
		assertTrue(activity.isFinishing());
		main.controller.pause().stop().destroy();
		// Confirming the exit finishes the activity. Its destroy kills the process, moves the app
		// package to the background and clears the ActivationManager instance.
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
		ActivityManager am = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
		assertEquals("com.dalralio", shadowOf(am).getBackgroundPackage());
		assertNull(ActivationManager.getInstance());
	}
}
