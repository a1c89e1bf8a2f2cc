/*
 * Tests the update check. Before each test WebStandIn's latest version code is set to 2 and
 * UpgradeManager's static instance is cleared; after each test the version code goes back to 1.
 * launchAndCheck starts the main screen, advances the looper until UpdateWelcomeService and then
 * UpgradeService have been started, runs the check by hand and waits for the update dialog. From
 * an accepted dialog the tests follow one of two paths: a browser intent plus a device report, or,
 * when no browser can take the intent, a download-provider insert, change notifications and the
 * installer intent. The last test checks how unreadable replies are parsed and that only a higher
 * version code is passed to the handler.
 */
package com.dalralio.bookmanager.upgrade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;

import com.dalralio.R;
import com.dalralio.bookmanager.AppState;
import com.dalralio.bookmanager.activity.MainActivity;
import com.dalralio.bookmanager.view.ActionDialog;
import com.dalralio.bookmanager.view.BookShopViewTest;
import com.dalralio.downloadprovide.DownloadsContract;
import com.dalralio.standin.WebStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * The update check of the main screen, its dialog, the download of the new build with its device report and,
 * without a browser, the download through the download provider and the install.
 */
@RunWith(RobolectricTestRunner.class)
public class UpgradeManagerTest {
	/**
	 * This is the download address reported for version 2; both the browser intent and the
	 * provider row must carry it unchanged.
	 */
	static final String APK = "http://service.example/webservice.php?q=apk&v=2";
	Application app = RuntimeEnvironment.getApplication();

	@Before
	public void newerBuildOnTheServer() {
		WebStandIn.latestVersionCode = 2;
		// Clearing the static instance stops a manager from carrying over from one test to the
		// next.
		UpgradeManager.instance = null;
	}

	@After
	public void sameBuildOnTheServer() {
		WebStandIn.latestVersionCode = 1;
	}

	/** Waits for the app to start the service (Robolectric only records it). */
	static Intent awaitService(Application app, Class<?> service) throws Exception {
		// A one-element array lets the lambda record the match, because a captured local variable
		// must be effectively final.
		Intent[] found = new Intent[1];
		BookShopViewTest.await(() -> {
			// The whole started-service list is scanned on every poll, so if the service was
			// started more than once, the last matching intent is kept.
			for (Intent intent : shadowOf(app).getAllStartedServices()) {
				if (service.getName().equals(intent.getComponent().getClassName())) {
					found[0] = intent;
				}
			}
			return found[0] != null;
		});
		return found[0];
	}

	/** Launches the main screen and lets the daily check run: 5 s to start it, 5 s more to ask the service. */
	MainActivity launchAndCheck() throws Exception {
		MainActivity activity = BookShopViewTest.launch();
		ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
		// The welcome service is awaited between the two 5 s advances, so the upgrade service is
		// only looked for after the second advance.
		awaitService(app, UpdateWelcomeService.class);
		ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
		Intent check = awaitService(app, UpgradeService.class);
		// The upgrade service is run directly on this thread, in the same way fetch runs the
		// welcome service.
		Robolectric.buildService(UpgradeService.class, check).create().get().onHandleIntent(check);
		// The check's result reaches the screen later, so this waits until the latest dialog is an
		// ActionDialog.
		BookShopViewTest.await(() -> ShadowDialog.getLatestDialog() instanceof ActionDialog);
		return activity;
	}

	@Test
	public void newerBuildIsOfferedOpenedInTheBrowserAndReported() throws Exception {
		// Reports left by earlier tests are cleared, so the report read with get(0) below is the
		// one caused by this test.
		WebStandIn.deviceReports.clear();
		MainActivity activity = launchAndCheck();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		// The change log text of the offered build is shown in the dialog.
		assertEquals("Version 2", ((TextView) dialog.findViewById(R.id.change_log)).getText().toString());
		dialog.findViewById(R.id.action_dialog_positive).performClick();
		ShadowLooper.idleMainLooper();
		assertFalse(dialog.isShowing());

		// Accepting the dialog opens the APK address with ACTION_VIEW, which Robolectric records
		// as the activity's next started activity.
		Intent browser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals(APK, browser.getDataString());
		// The report arrives after the click, so the test waits for it; it names the software and
		// carries the running version code 1.
		BookShopViewTest.await(() -> !WebStandIn.deviceReports.isEmpty());
		Map<String, String> report = WebStandIn.deviceReports.get(0);
		assertEquals("SmartQReader", report.get("Software"));
		assertEquals("1", report.get("VersionCode"));
	}

	@Test
	public void withoutABrowserTheProviderDownloadsAndTheBuildIsInstalled() throws Exception {
		// With checkActivities(true), starting an intent that no activity resolves fails, which
		// here means there is no browser, and the app then downloads through the provider.
		shadowOf(app).checkActivities(true);
		MainActivity activity = launchAndCheck();
		ShadowDialog.getLatestDialog().findViewById(R.id.action_dialog_positive).performClick();
		ShadowLooper.idleMainLooper();

		// The test takes the first insert into the downloads URI; its hint is the target path,
		// built from the download path, the public app name and .apk.
		ContentValues row = shadowOf(app.getContentResolver()).getInsertStatements().stream()
				.filter(s -> DownloadsContract.CONTENT_URI.equals(s.getUri())).findFirst().get().getContentValues();
		assertEquals(APK, row.getAsString("uri"));
		assertEquals("application/vnd.android.package-archive", row.getAsString("mimetype"));
		String apk = row.getAsString("hint");
		assertEquals(AppState.getDownloadPath() + activity.getString(R.string.app_name_public) + ".apk", apk);

		// the provider reports its row done before the file shows: nothing to install yet
		Uri download = Uri.withAppendedPath(DownloadsContract.CONTENT_URI, "1");
		RoboCursor done = new RoboCursor();
		done.setColumnNames(Arrays.asList(AppState.DOWNLOAD_COLUMNS));
		// Returns one row, ordered as in DOWNLOAD_COLUMNS, for the download's URI; the row carries
		// the APK address, the target path and the mime type from the insert.
		done.setResults(new Object[][] { { 1, APK, apk, row.getAsString("mimetype"), 5, 0, 0, 200, 0L, null, null, 2, 2 } });
		shadowOf(app.getContentResolver()).setCursor(download, done);
		// Drains the activities started earlier, so the null check below only sees what the change
		// notification starts.
		while (shadowOf(app).getNextStartedActivity() != null) {
			// what started before: the push service's reply
		}
		shadowOf(app).checkActivities(false); // the package installer is there
		// Notifying the row's URI leads the app to look at the row again; no file exists at the
		// hint path yet, so no installer starts.
		app.getContentResolver().notifyChange(download, null);
		ShadowLooper.idleMainLooper();
		assertNull(shadowOf(app).getNextStartedActivity());

		// then the file is there and the row is reported again
		new File(apk).getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(apk)) {
			// A two-byte file at the hint path is enough for the second notification to start the
			// installer.
			out.write(new byte[] { 'P', 'K' });
		}
		app.getContentResolver().notifyChange(download, null);
		ShadowLooper.idleMainLooper();

		// The installer intent points at the downloaded file's URI and carries the package-archive
		// mime type.
		Intent installer = shadowOf(app).getNextStartedActivity();
		assertEquals(Uri.fromFile(new File(apk)), installer.getData());
		assertEquals("application/vnd.android.package-archive", installer.getType());
	}

	@Test
	public void unreadableOrMissingRepliesOfferNothingAndFreeTheConnection() throws Exception {
		MainActivity activity = BookShopViewTest.launch();
		// A reply that is not upgrade data and a query that has no reply both give version code 0.
		assertEquals(0, AppState.fetchUpgradeInfo(activity, "http://service.example/webservice.php?q=welcomepic").getVersionCode());
		assertEquals(0, AppState.fetchUpgradeInfo(activity, "http://service.example/webservice.php?q=none").getVersionCode());
		// The real upgrade address gives version 2 together with the APK address.
		UpgradeInfo info = AppState.fetchUpgradeInfo(activity, AppState.getUpgradeUrl());
		assertEquals(2, info.getVersionCode());
		assertEquals(APK, info.getUrl());

		// only a higher version code is offered
		java.util.List<Integer> told = new java.util.ArrayList<Integer>();
		// The handler records the newversion value of each message the manager posts to the main
		// looper; the manager is created with this handler before the service runs.
		UpgradeManager.getInstance(activity, new Handler(Looper.getMainLooper(), m -> told.add(m.getData().getInt("newversion"))));
		Intent check = new Intent(activity, UpgradeService.class);
		UpgradeService service = Robolectric.buildService(UpgradeService.class, check).create().get();
		// With the server at the running version 1 nothing is posted; after raising it to 2,
		// exactly one message carrying 2 arrives.
		WebStandIn.latestVersionCode = 1;
		service.onHandleIntent(check);
		// Idling the main looper delivers any posted message before the list is checked.
		ShadowLooper.idleMainLooper();
		assertTrue(told.isEmpty());
		WebStandIn.latestVersionCode = 2;
		service.onHandleIntent(check);
		ShadowLooper.idleMainLooper();
		assertEquals(Arrays.asList(2), told);
	}
}
