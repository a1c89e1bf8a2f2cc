/*
 * Checks the welcome picture. On the first start the plain logo is shown, and after 5 s of
 * main-looper time UpdateWelcomeService has been started; running that service by hand writes
 * WelcomeBg.jpg into the icon store directory, and a later start hides the logo and shows the
 * picture. The second test checks that the fetch is skipped while WebStandIn's welcomeUpdateTime
 * is unchanged. It also checks that the starttime and endtime preferences bound isWelcomeActive,
 * and that a changed update time fetches the picture again.
 */
package com.dalralio.bookmanager.upgrade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.ImageView;

import com.dalralio.R;
import com.dalralio.bookmanager.AppSettings2;
import com.dalralio.bookmanager.activity.MainActivity;
import com.dalralio.bookmanager.view.BookShopViewTest;
import com.dalralio.standin.WebStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.concurrent.TimeUnit;

/**
 * The welcome picture: fetched in the background after the start, shown by the next start within its dates.
 */
@RunWith(RobolectricTestRunner.class)
public class UpdateWelcomeServiceTest {
	Application app = RuntimeEnvironment.getApplication();

	/**
	 * Robolectric only records a started service, so this builds and creates the service and calls
	 * onHandleIntent itself, on the test thread.
	 */
	void fetch(Intent intent) {
		Robolectric.buildService(UpdateWelcomeService.class, intent).create().get().onHandleIntent(intent);
	}

	@Test
	public void pictureFetchedAfterTheStartIsShownByTheNextStart() throws Exception {
		MainActivity first = BookShopViewTest.launch();
		assertEquals(View.VISIBLE, first.findViewById(R.id.welcome_logo).getVisibility());
		// Advancing the main looper by 5 s lets the delayed service start happen; awaitService
		// then returns the intent the service was started with.
		ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
		fetch(UpgradeManagerTest.awaitService(app, UpdateWelcomeService.class));
		File picture = new File(AppSettings2.getIconStoreDirectory(app), "WelcomeBg.jpg");
		assertTrue(picture.length() > 0);
		assertTrue(UpdateWelcomeService.isWelcomeActive(app));

		// The second activity reuses the first activity's intent and is only created, and its
		// creation already chooses between the logo and the picture.
		MainActivity next = Robolectric.buildActivity(MainActivity.class, first.getIntent()).create().get();
		assertEquals(View.GONE, next.findViewById(R.id.welcome_logo).getVisibility());
		ImageView shown = (ImageView) next.findViewById(R.id.welcome_net_pic);
		assertNotNull(shown.getDrawable());
	}

	@Test
	public void samePictureIsNotFetchedAgainAndItsDatesBoundIt() throws Exception {
		BookShopViewTest.launch();
		Intent intent = new Intent(app, UpdateWelcomeService.class);
		fetch(intent);
		File picture = new File(AppSettings2.getIconStoreDirectory(app), "WelcomeBg.jpg");
		// Deleting the file between the two fetches matters: if the second fetch writes nothing,
		// it skipped the download for an unchanged update time.
		picture.delete();
		fetch(intent);
		assertFalse(picture.exists());

		SharedPreferences prefs = app.getSharedPreferences("UpdateWelcome", Context.MODE_PRIVATE);
		long now = System.currentTimeMillis();
		// A starttime one minute ahead makes the picture inactive; the next write moves the whole
		// window into the past, starting a minute ago and ending a second ago, which is also
		// inactive.
		prefs.edit().putLong("starttime", now + 60000).commit();
		assertFalse(UpdateWelcomeService.isWelcomeActive(app));
		prefs.edit().putLong("starttime", now - 60000).putLong("endtime", now - 1000).commit();
		assertFalse(UpdateWelcomeService.isWelcomeActive(app));

		// A different update time counts as a new picture; the finally block restores 1 even if
		// fetch throws, so later tests see the default.
		WebStandIn.welcomeUpdateTime = "2";
		try {
			fetch(intent);
		} finally {
			WebStandIn.welcomeUpdateTime = "1";
		}
		assertTrue(picture.exists());
		// The fetch must also have rewritten the dates, because the past window stored above would
		// otherwise keep isWelcomeActive false.
		assertTrue(UpdateWelcomeService.isWelcomeActive(app));
	}
}
