package com.dalralio.bookstore;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;

import com.dalralio.Device;
import com.dalralio.R;
import com.dalralio.bookmanager.activity.MainActivity;
import com.dalralio.bookstore.activity.BookDetailActivity;
import com.dalralio.bookstore.activity.ShopViewLocal;
import com.dalralio.bookstore.view.PullToRefreshGridView;
import com.dalralio.standin.StoreServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * Starts the own-device edition (model T20) as the launcher does, on an empty storage card and the stand-in store,
 * opens the store tab and waits for the store's replies.
 */
public final class Store {
	public static StoreServer server;

	private Store() {
	}

	/** The main screen with the store tab open and its home page shown. The model is set before anything makes the
	 * Application, as the start does, and the store forgets the users of earlier tests. */
	public static MainActivity open() throws Exception {
		ShadowBuild.setModel("T20");
		Device.mountStorage(true);
		server = Device.connect();
		server.reset();
		Context app = RuntimeEnvironment.getApplication();
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
		activity.findViewById(R.id.network_layout).performClick();
		until(() -> activity.findViewById(R.id.category_item_text) != null);
		return activity;
	}

	/** The store page, the third page of the main screen. */
	public static ShopViewLocal shop(MainActivity activity) {
		return (ShopViewLocal) ((ViewGroup) activity.findViewById(R.id.mainview_content)).getChildAt(2);
	}

	/** Registers through the store's own path: the account button, the register page the server sends an
	 * unregistered device to, then the form. */
	public static void register(MainActivity activity, String email, String password) {
		activity.findViewById(R.id.classfication_layout).performClick();
		until(() -> activity.findViewById(R.id.localshop_register_ok_button) != null);
		fill(activity, R.id.localshop_register_email_edit, email);
		fill(activity, R.id.localshop_register_password_edit, password);
		fill(activity, R.id.localshop_register_password_confirm_edit, password);
		activity.findViewById(R.id.localshop_register_ok_button).performClick();
		until(() -> activity.findViewById(R.id.localshop_register_ok_button) == null);
	}

	/** Searches the store from the main screen's search bar and waits for the hits. */
	public static GridView search(MainActivity activity, String keyword, int hits) {
		if (activity.findViewById(R.id.search_content_edittext) == null || !activity.findViewById(R.id.search_content_edittext).isShown()) {
			activity.findViewById(R.id.topview_search_layout).performClick();
		}
		fill(activity, R.id.search_content_edittext, keyword);
		activity.findViewById(R.id.search_control).performClick();
		GridView grid = ((PullToRefreshGridView) shop(activity).findViewById(R.id.localshop_search_gridview)).getRefreshableView();
		until(() -> grid.getCount() == hits);
		return grid;
	}

	/** Opens the details of a search hit, as a tap on it does. */
	public static BookDetailActivity detail(MainActivity activity, String keyword, int hits, int hit) {
		search(activity, keyword, hits).performItemClick(null, hit, hit);
		Intent intent = shadowOf(activity).getNextStartedActivity();
		BookDetailActivity detail = Robolectric.buildActivity(BookDetailActivity.class, intent).setup().get();
		until(() -> detail.findViewById(R.id.localshop_bookdetails_progressBar).getVisibility() != View.VISIBLE);
		return detail;
	}

	public static void fill(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	/** Runs the main looper, its clock keeping pace, until done holds, for at most 20 s of the workers' time. */
	public static void until(BooleanSupplier done) {
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
			if (done.getAsBoolean()) return;
			if (System.currentTimeMillis() > end) fail("timed out");
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** Waits for a toast with the text of the string resource. */
	public static void toast(int res) {
		String text = RuntimeEnvironment.getApplication().getString(res);
		until(() -> ShadowToast.showedToast(text));
	}
}
