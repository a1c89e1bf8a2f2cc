/*
 * Opens the More screen the way the shelf does, by tapping shelf_more on a launched main activity
 * and building MoreActivity from the recorded intent, then checks its items. Each test sets the
 * latest version code the service reports in WebStandIn.latestVersionCode. After every test it is
 * reset to 1, the value the other tests expect to mean no update, so a test that raises it does
 * not leak into the rest.
 */
package com.dalralio.bookmanager.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import com.dalralio.R;
import com.dalralio.bookmanager.AppState;
import com.dalralio.bookmanager.active.FileNames;
import com.dalralio.bookmanager.view.ActionDialog;
import com.dalralio.bookmanager.view.BookShopViewTest;
import com.dalralio.standin.WebStandIn;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The More screen opened from the shelf's toolbar: storage path, new-version tip, update check, feedback, about
 * and the certificate manager.
 */
@RunWith(RobolectricTestRunner.class)
public class MoreActivityTest {

	@After
	public void sameBuildOnTheServer() {
		WebStandIn.latestVersionCode = 1;
	}

	static MoreActivity openMore() throws Exception {
		return openMore(BookShopViewTest.launch());
	}

	static MoreActivity openMore(MainActivity main) {
		main.findViewById(R.id.shelf_more).performClick();
		Intent started = shadowOf(main).getNextStartedActivity();
		// Fails at once if the tap started any screen other than More.
		assertEquals(MoreActivity.class.getName(), started.getComponent().getClassName());
		return Robolectric.buildActivity(MoreActivity.class, started).setup().get();
	}

	@Test
	public void storagePathAboutFeedbackAndCertificates() throws Exception {
		MoreActivity more = openMore();
		String root = AppState.getStorageRoot();
		TextView path = (TextView) more.findViewById(R.id.store_path_tip);
		// The path line shows the display name of the storage root. Choosing the root in the
		// dialog closes it and saves the root under autostore in the customer preferences.
		assertEquals(FileNames.getDisplayName(root), path.getText().toString());
		more.findViewById(R.id.item_layout).performClick();
		Dialog choice = ShadowDialog.getLatestDialog();
		RadioButton card = (RadioButton) choice.findViewById(R.id.radiobutton);
		assertEquals(root, card.getTag());
		card.performClick();
		assertFalse(choice.isShowing());
		assertEquals(root, more.getSharedPreferences("customer", 0).getString("autostore", null));

		more.findViewById(R.id.about_item).performClick();
		Dialog about = ShadowDialog.getLatestDialog();
		assertEquals(AppState.getVersionName(more, false), ((TextView) about.findViewById(R.id.version_name_full)).getText());
		about.findViewById(R.id.cancel).performClick();
		assertFalse(about.isShowing());
		// The version line is the label string followed by the version name, 1.0.
		assertEquals(more.getString(R.string.more_item05_02_01) + "1.0",
				((TextView) more.findViewById(R.id.app_version)).getText().toString());

		more.findViewById(R.id.feedback_item).performClick();
		// The feedback and certificate items only start their activities; each start is read back
		// from the recorded intents.
		assertEquals(FeedBack.class.getName(), shadowOf(more).getNextStartedActivity().getComponent().getClassName());
		more.findViewById(R.id.cer_manager_item).performClick();
		assertEquals(CertificateActivity.class.getName(),
				shadowOf(more).getNextStartedActivity().getComponent().getClassName());
		more.findViewById(R.id.more_back).performClick();
		assertTrue(more.isFinishing());
	}

	@Test
	public void newVersionTipThenCheckUpdateOffersIt() throws Exception {
		WebStandIn.latestVersionCode = 2;
		MoreActivity more = openMore();
		// With the service at version 2, the tip shows once the background check returns. The code
		// is kept under nvcodekey, so a second More screen shows the tip without waiting.
		BookShopViewTest.await(() -> more.newVersionTip.getVisibility() == View.VISIBLE);
		assertEquals(more.getString(R.string.find_new_version_tip), more.updateInfo.getText().toString());
		assertEquals(2, PreferenceManager.getDefaultSharedPreferences(more).getInt("nvcodekey", 0));
		MoreActivity again = Robolectric.buildActivity(MoreActivity.class).setup().get();
		assertEquals(View.VISIBLE, again.newVersionTip.getVisibility());

		more.findViewById(R.id.check_update_item).performClick();
		// Check update offers version 2 in an ActionDialog that shows its change log, and the
		// negative button dismisses it.
		BookShopViewTest.await(() -> ShadowDialog.getLatestDialog() instanceof ActionDialog);
		Dialog offer = ShadowDialog.getLatestDialog();
		assertEquals("Version 2", ((TextView) offer.findViewById(R.id.change_log)).getText().toString());
		offer.findViewById(R.id.action_dialog_negative).performClick();
		assertFalse(offer.isShowing());
	}

	@Test
	public void checkUpdateWithTheSameBuildSaysSo() throws Exception {
		MoreActivity more = openMore();
		// With the same version the tip stays invisible, and the check ends with the not-update
		// toast and no offer dialog.
		assertEquals(View.INVISIBLE, more.newVersionTip.getVisibility());
		more.findViewById(R.id.check_update_item).performClick();
		String upToDate = more.getString(R.string.top_for_not_update);
		BookShopViewTest.await(() -> upToDate.equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(ShadowDialog.getLatestDialog() instanceof ActionDialog);
	}
}
