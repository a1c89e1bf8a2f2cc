/*
 * Drives BookDetailActivity, opened through Store.detail, for issues of the "tech" and "garden"
 * lists. The first test covers the issue's fields, its cover fetched into the covers cache, the
 * past-issue year tabs and list, switching issues and the error report. The other two walk the
 * order button from unregistered, through refused, to granted orders. In those tests Billing.pay
 * marks issues as paid on Store.server before the click that depends on it.
 */
package com.dalralio.bookstore.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalralio.R;
import com.dalralio.bookmanager.AppSettings2;
import com.dalralio.bookmanager.active.ActivationUtil;
import com.dalralio.bookmanager.activity.FeedBack;
import com.dalralio.bookmanager.activity.MainActivity;
import com.dalralio.bookstore.Store;
import com.dalralio.bookstore.cache.CachePath;
import com.dalralio.standin.Billing;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class BookDetailActivityTest {

	@Test
	public void issueShowsItsDetailsCoverAndPastIssuesByYear() throws Exception {
		BookDetailActivity detail = Store.detail(Store.open(), "tech", 7, 0);
		assertEquals("Tech Monthly 2024-04-01", text(detail, R.id.localshop_bookdetail_issue_name));
		assertEquals("3.00", text(detail, R.id.localshop_bookdetail_price));
		assertEquals("Monthly", text(detail, R.id.localshop_bookdetail_publish_style));
		assertEquals("2024-04-01", text(detail, R.id.localshop_bookdetail_publish_time));
		assertEquals(View.VISIBLE, detail.findViewById(R.id.localshop_bookdetail_tip).getVisibility());
		// The cover's file name is ActivationUtil.toFileName of the cover address, so the check
		// looks for that exact name in CachePath.coversPath.
		File cover = new File(CachePath.coversPath + ActivationUtil.toFileName("http://shop.example/images/cover-107.png"));
		ImageView coverView = (ImageView) detail.findViewById(R.id.localshop_bookdetail_issue_cover);
		Store.until(() -> cover.isFile() && coverView.getDrawable() != null);

		LinearLayout years = (LinearLayout) detail.findViewById(R.id.localshop_bookdetail_past_issue_year_layout);
		AdapterView<?> pastIssues = (AdapterView<?>) detail.findViewById(R.id.localshop_bookdetail_past_issue_list);
		// The year tabs and the first year's list load asynchronously: three tabs, with four
		// issues under the first.
		Store.until(() -> years.getChildCount() == 3 && pastIssues.getCount() == 4);
		assertEquals("2024", ((TextView) years.getChildAt(0)).getText().toString());
		// Choosing the third tab fetches that year and replaces the list with its three issues.
		years.getChildAt(2).performClick();
		Store.until(() -> pastIssues.getCount() == 3);
		// a year seen before comes from the cache at once
		years.getChildAt(0).performClick();
		// Only the main looper is idled here, without waiting on the server, so the four issues
		// must come from the year cache.
		ShadowLooper.idleMainLooper();
		assertEquals(4, pastIssues.getCount());

		// Clicking the second past issue loads it into the same page, whose issue name then
		// changes.
		pastIssues.performItemClick(null, 1, 1);
		Store.until(() -> "Tech Monthly 2024-03-01".equals(text(detail, R.id.localshop_bookdetail_issue_name)));

		detail.findViewById(R.id.localshop_bookdetail_report_error).performClick();
		// shadowOf gives the intent the activity started last, which must target FeedBack.
		Intent report = shadowOf(detail).getNextStartedActivity();
		assertEquals(FeedBack.class.getName(), report.getComponent().getClassName());
	}

	@Test
	public void orderButtonFollowsTheOrderState() throws Exception {
		MainActivity activity = Store.open();
		// unregistered: the button leads to the register page
		BookDetailActivity detail = Store.detail(activity, "tech", 7, 0);
		detail.findViewById(R.id.localshop_bookdetail_buy).performClick();
		assertTrue(detail.isFinishing());
		Store.until(() -> activity.findViewById(R.id.localshop_register_ok_button) != null);

		// registered, not bought: the order dialog offers the issue, a month or a year; billing refuses
		Store.register(activity, "reader@mail.example", "secret1");
		detail = Store.detail(activity, "tech", 7, 0);
		detail.findViewById(R.id.localshop_bookdetail_buy).performClick();
		// The order dialog holds one checkbox per order type, and the first is preselected.
		// Checking the third switches the tip to the yearly text.
		Dialog order = ShadowDialog.getLatestDialog();
		LinearLayout types = (LinearLayout) order.findViewById(R.id.downtypegroup);
		assertEquals(3, types.getChildCount());
		assertTrue(((CheckBox) types.getChildAt(0)).isChecked());
		((CheckBox) types.getChildAt(2)).setChecked(true);
		assertEquals("Every issue for a year", ((TextView) order.findViewById(R.id.localshop_boodetail_downtype_tips)).getText().toString());
		order.findViewById(R.id.localshop_boodetail_order_dialog_confirm).performClick();
		// Nothing is paid yet, so billing refuses the order and the error toast follows.
		Store.toast(R.string.localshop_bookdetail_order_error);

		// bought, and free: the button downloads
		Billing.pay(Store.server, "reader@mail.example", "106");
		// After 106 is paid, this tech issue and a free garden issue must each start a download on
		// their button click. Both files are then awaited together.
		detail = Store.detail(activity, "tech", 7, 1);
		detail.findViewById(R.id.localshop_bookdetail_buy).performClick();
		detail = Store.detail(activity, "garden", 4, 0);
		detail.findViewById(R.id.localshop_bookdetail_buy).performClick();
		File books = new File(AppSettings2.getAutoStoreDownloadDirectory(activity));
		Store.until(() -> new File(books, "issue-106.pdf").isFile() && new File(books, "issue-111.pdf").isFile());
	}

	@Test
	public void grantedOrderTellsItsTermAndDownloads() throws Exception {
		MainActivity activity = Store.open();
		Store.register(activity, "reader@mail.example", "secret1");
		BookDetailActivity detail = Store.detail(activity, "tech", 7, 2);
		detail.findViewById(R.id.localshop_bookdetail_buy).performClick();
		Dialog order = ShadowDialog.getLatestDialog();
		((CheckBox) ((LinearLayout) order.findViewById(R.id.downtypegroup)).getChildAt(1)).setChecked(true);
		// paid meanwhile, the month order is granted
		Billing.pay(Store.server, "reader@mail.example", "105");
		order.findViewById(R.id.localshop_boodetail_order_dialog_confirm).performClick();
		Store.toast(R.string.localshop_bookdetail_order_success);
		Store.toast(R.string.localshop_booksetail_order_tip_month);
		Store.until(() -> new File(AppSettings2.getAutoStoreDownloadDirectory(activity), "issue-105.pdf").isFile());
	}

	/**
	 * Reads the text of the TextView with the given id on the detail page; a view of another type
	 * fails the cast.
	 */
	static String text(BookDetailActivity detail, int id) {
		return ((TextView) detail.findViewById(id)).getText().toString();
	}
}
