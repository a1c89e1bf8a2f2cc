/*
 * Exercises the store's register form and personal center inside MainActivity. Clicking
 * classfication_layout opens the register page, or the personal center once the reader has
 * registered. Each step types into fields with Store.fill, clicks a button and waits for the toast
 * named by a string resource, so the expected tip tells which check stopped the step or that the
 * server accepted it. Most tests register first through Store.register and use Billing to pay for
 * issues or credit the balance on Store.server. Small helpers send each form, read table cells and
 * confirm the latest alert dialog.
 */
package com.dalralio.bookstore.activity;

import static com.dalralio.bookstore.Store.fill;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.dalralio.R;
import com.dalralio.bookmanager.AppSettings2;
import com.dalralio.bookmanager.activity.MainActivity;
import com.dalralio.bookstore.Store;
import com.dalralio.standin.Billing;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class PersonalCenterTest {

	@Test
	public void registrationChecksItsFieldsAndRefusesAnEmailInUse() throws Exception {
		MainActivity activity = Store.open();
		activity.findViewById(R.id.classfication_layout).performClick();
		Store.until(() -> activity.findViewById(R.id.localshop_register_ok_button) != null);
		// Each attempt fails a different check: an empty email, an address without a domain
		// suffix, two different passwords, a five-character password. The last form is valid and
		// passes tip 0, so no toast is awaited and the form must disappear.
		register(activity, "", "secret1", "secret1", R.string.localshop_register_info_error);
		register(activity, "reader@mail", "secret1", "secret1", R.string.emailinfoerror);
		register(activity, "reader@mail.example", "secret1", "secret2", R.string.password_not_same);
		register(activity, "reader@mail.example", "five5", "five5", R.string.input_passwordlength_tip);
		register(activity, "reader@mail.example", "secret1", "secret1", 0);
		Store.until(() -> activity.findViewById(R.id.localshop_register_ok_button) == null);
		// the password is sent hashed with a salt drawn from far more than a few dozen values
		assertTrue(Store.server.salt("reader@mail.example").length() > 9);
		WebView body = (WebView) Store.shop(activity).findViewById(R.id.localshop_body_webview);
		// After registering, the store body WebView loads the web service's start page.
		assertEquals("http://shop.example/webservice.php?q=start", shadowOf(body).getLastLoadedUrl());

		// a store page sends an unregistered reader back to the register page
		activity.sendBroadcast(new Intent("localview_unregister_open_page"));
		Store.until(() -> activity.findViewById(R.id.localshop_register_ok_button) != null);
		// The same address is registered a second time, so the server refuses it with the
		// email-exists toast.
		register(activity, "reader@mail.example", "secret1", "secret1", 0);
		Store.toast(R.string.localshop_register_not_success_emailexist);
	}

	@Test
	public void accountShowsItsInfoAndChangesPasswordAndEmail() throws Exception {
		MainActivity activity = Store.open();
		Store.register(activity, "reader@mail.example", "secret1");
		activity.findViewById(R.id.classfication_layout).performClick();
		TextView account = (TextView) activity.findViewById(R.id.localshop_personalcenter_userinfo_count_textview);
		Store.until(() -> "Account: reader@mail.example".equals(account.getText().toString()));

		// A wrong current password is refused first; then the password changes to secret2, which
		// the email change below must use.
		changePassword(activity, "wrong11", "secret2", "secret2", R.string.localshop_personalcenter_change_password_error_wrong_pass);
		changePassword(activity, "secret1", "secret2", "secret2", R.string.localshop_personalcenter_change_password_success_tips);

		changeAccount(activity, "secret2", "new@mail.example", R.string.localshop_personalcenter_change_account_success_tips);
		Store.until(() -> "Account: new@mail.example".equals(account.getText().toString()));

		activity.findViewById(R.id.localshop_personcenter_find_password_confirm_button).performClick();
		// Finding the password needs the alert dialog confirmed, and the server must then count
		// exactly one password mail.
		confirm();
		Store.toast(R.string.localshop_personalcenter_find_password_success_tips);
		assertEquals(1, Store.server.passwordMails);
	}

	@Test
	public void upgradeIsRefusedOnAnEmptyBalanceAndGrantedWhenPaid() throws Exception {
		MainActivity activity = Store.open();
		Store.register(activity, "reader@mail.example", "secret1");
		activity.findViewById(R.id.classfication_layout).performClick();
		activity.findViewById(R.id.localshop_personal_center_update_year).performClick();
		// With an empty balance the yearly upgrade is refused, and the balance reads 0.00.
		confirm();
		Store.toast(R.string.localshop_personalcenter_upgrade_error_tips);
		TextView balance = (TextView) activity.findViewById(R.id.localshop_personalcenter_userinfo_balance_textview);

		Store.until(() -> "Balance: 0.00".equals(balance.getText().toString()));

		// After a credit of 150.00 the upgrade goes through and leaves 50.00, so the yearly
		// upgrade costs 100.00. The group line then names the yearly membership with its end.
		Billing.credit(Store.server, "reader@mail.example", "150.00");
		activity.findViewById(R.id.localshop_personal_center_update_year).performClick();
		confirm();
		Store.toast(R.string.localshop_personalcenter_upgrade_success_tips);
		TextView group = (TextView) activity.findViewById(R.id.localshop_personalcenter_userinfo_group_textview);
		Store.until(() -> group.getText().toString().startsWith("Group: Yearly member, until "));
		assertEquals("Balance: 50.00", balance.getText().toString());
	}

	@Test
	public void passwordAndEmailChangesCheckTheirFields() throws Exception {
		MainActivity activity = Store.open();
		Store.register(activity, "reader@mail.example", "secret1");
		activity.findViewById(R.id.classfication_layout).performClick();
		// Each call leaves one field wrong: empty new passwords, a new password equal to the
		// current one, two different new passwords, a five-letter password, an address without a
		// suffix, a five-letter account password and a wrong current password.
		changePassword(activity, "secret1", "", "", R.string.localshop_register_info_error);
		changePassword(activity, "secret1", "secret1", "secret1", R.string.password_same);
		changePassword(activity, "secret1", "secret2", "secret3", R.string.password_not_same);
		changePassword(activity, "secret1", "short", "short", R.string.input_passwordlength_tip);
		changeAccount(activity, "secret1", "new@mail", R.string.emailinfoerror);
		changeAccount(activity, "short", "new@mail.example", R.string.input_passwordlength_tip);
		changeAccount(activity, "wrong11", "new@mail.example", R.string.localshop_personalcenter_change_password_error_wrong_pass);
	}

	/**
	 * Fills the current password and both new password fields, then sends the form and waits for
	 * the given tip.
	 */
	static void changePassword(MainActivity activity, String current, String password, String again, int tip) {
		fill(activity, R.id.localshop_personcenter_oldpassword_edittext, current);
		fill(activity, R.id.localshop_personcenter_newpassword_edittext1, password);
		fill(activity, R.id.localshop_personcenter_newpassword_edittext2, again);
		send(activity, R.id.localshop_personcenter_change_password_confirm_button, tip);
	}

	/**
	 * Fills the password and the new address of the account change form, then sends it and waits
	 * for the given tip.
	 */
	static void changeAccount(MainActivity activity, String password, String email, int tip) {
		fill(activity, R.id.localshop_personcenter_change_count_password_edittext, password);
		fill(activity, R.id.localshop_personcenter_change_count_edittext, email);
		send(activity, R.id.localshop_personcenter_change_count_confirm_button, tip);
	}

	/** Clicks the button and waits for the tip it gives, a toast shown after the click. */
	static void send(MainActivity activity, int button, int tip) {
		// Resetting clears the toasts recorded by earlier steps, so only what this click raises is
		// left to match the tip.
		ShadowToast.reset();
		activity.findViewById(button).performClick();
		Store.toast(tip);
	}

	@Test
	public void rechargeByCardIsRefusedAndAlipayNeverPays() throws Exception {
		MainActivity activity = Store.open();
		Store.register(activity, "reader@mail.example", "secret1");
		activity.findViewById(R.id.classfication_layout).performClick();
		activity.findViewById(R.id.localshop_personal_left_countrecharge_layout).performClick();
		// Three card numbers are tried in turn: empty, then one with a dash and eleven letters and
		// digits, then twelve letters and digits. They get the empty-card tip, the bad-card tip
		// and the general recharge error.
		activity.findViewById(R.id.localshop_personalcenter_recharge_confirm).performClick();
		Store.toast(R.string.localshop_personalcenter_count_recharge_emptycard_tips);
		fill(activity, R.id.localshop_personalcenter_countrecharge_exittext, "AB12-CD34EF5");
		activity.findViewById(R.id.localshop_personalcenter_recharge_confirm).performClick();
		Store.toast(R.string.localshop_personalcenter_count_recharge_errorcard_tips);
		fill(activity, R.id.localshop_personalcenter_countrecharge_exittext, "AB12CD34EF56");
		activity.findViewById(R.id.localshop_personalcenter_recharge_confirm).performClick();
		Store.toast(R.string.localshop_personalcenter_count_recharge_error_tips);

		// Alipay with no amount chosen gives the null tip. With 50 selected the payment fails, and
		// an alert dialog shows the failure string.
		activity.findViewById(R.id.localshop_personalcenter_recharge_alipay_confirm).performClick();
		Store.toast(R.string.localshop_personalcenter_alipay_tip_null);
		((RadioButton) activity.findViewById(R.id.localshop_personalcenter_alipay_amount_50)).setChecked(true);
		activity.findViewById(R.id.localshop_personalcenter_recharge_alipay_confirm).performClick();
		String unpaid = activity.getString(R.string.localshop_personalcenter_alipay_failure);
		Store.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& unpaid.equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
	}

	@Test
	public void purchaseRecordsPageAndDownloadAgainAndAccountChangesAreListed() throws Exception {
		MainActivity activity = Store.open();
		Store.register(activity, "reader@mail.example", "secret1");
		// Twelve issues are paid, so the purchase list needs two pages of ten.
		Billing.pay(Store.server, "reader@mail.example", "201", "202", "203", "204", "206", "207", "208", "209", "211", "212",
				"213", "214");
		activity.findViewById(R.id.classfication_layout).performClick();
		activity.findViewById(R.id.localshop_personal_left_buyrecord_layout).performClick();
		View purchases = activity.findViewById(R.id.localshop_personal_buy_record_layout);
		ListView list = (ListView) purchases.findViewById(R.id.localshop_personalcenter_orderlist_tablistview);
		TextView page = (TextView) purchases.findViewById(R.id.localshop_personalcenter_page_pagination);
		Store.until(() -> "1/2".equals(page.getText().toString()));
		// the header, ten records and the pagination footer
		assertEquals(12, list.getCount());
		purchases.findViewById(R.id.localshop_personalcenter_next_pagination).performClick();
		Store.until(() -> "2/2".equals(page.getText().toString()));
		// Page two has four rows: the header, the two remaining records and the footer. Row 1 is
		// the first of those records.
		assertEquals(4, list.getCount());
		assertEquals("Story Book 2", cell(list, 1, 0));

		// downloads a bought book again
		((ViewGroup) list.getAdapter().getView(1, null, list)).getChildAt(2).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(R.id.localshop_boodetail_order_dialog_confirm).performClick();
		Store.until(() -> new File(AppSettings2.getAutoStoreDownloadDirectory(activity), "issue-202.pdf").isFile());

		activity.findViewById(R.id.localshop_personal_left_countchange_layout).performClick();
		View changes = activity.findViewById(R.id.localshop_personal_count_change_layout);
		ListView records = (ListView) changes.findViewById(R.id.localshop_personalcenter_countchange_tablistview);
		// Counted the same way, 12 rows hold ten account changes, and 5 rows on the last page hold
		// three.
		Store.until(() -> records.getCount() == 12);
		assertEquals("Bought: Story Book 14", cell(records, 1, 1));
		changes.findViewById(R.id.localshop_personalcenter_lastpage_pagination).performClick();
		Store.until(() -> records.getCount() == 5);
		assertEquals("Account opened", cell(records, 3, 1));
	}

	/** The text of a cell of a record table. */
	static String cell(ListView list, int row, int column) {
		return ((TextView) ((ViewGroup) list.getAdapter().getView(row, null, list)).getChildAt(column)).getText().toString();
	}

	/** Fills the register form and sends it; a tip names the field check that stops it. */
	static void register(MainActivity activity, String email, String password, String again, int tip) {
		fill(activity, R.id.localshop_register_email_edit, email);
		fill(activity, R.id.localshop_register_password_edit, password);
		fill(activity, R.id.localshop_register_password_confirm_edit, again);
		activity.findViewById(R.id.localshop_register_ok_button).performClick();
		// A tip of 0 skips the wait, for a form expected to pass every check.
		if (tip != 0) Store.toast(tip);
	}

	/**
	 * Asserts that the latest alert dialog is showing before clicking its positive button, so a
	 * dialog closed earlier cannot be pressed.
	 */
	static void confirm() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}
}
