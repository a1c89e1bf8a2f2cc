/*
 * These tests reach the settings screen the way a user does: from the reader's "more" tab,
 * building the settings activity from the intent the reader started. Rows are then changed in two
 * ways, toggles through their image button and choices through a dialog whose list row is clicked.
 * While settings are shown the reader is paused and stopped, and it is brought back either by
 * backToTheReader or by closeReader. The field back records that the reader was already resumed,
 * so it is not resumed twice. Results are checked in three places: the rows' info text, the
 * default shared preferences and what the reader applies on resume.
 */
package com.dalralio.pdfreader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dalralio.Device;
import com.dalralio.R;
import com.dalralio.bookmanager.AppSettings2;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h1200dp")
public class SettingActivityTest {
	private ActivityController<PdfReaderActivity> reader;
	private ActivityController<SettingActivity> screen;
	private ListView list;
	private boolean back;

	@Before
	public void openSettingsFromTheReader() throws Exception {
		// The flag is static and one test turns it on, so each setup forces it off before the
		// settings list is built.
		AppSettings2.isZ8Model = false;
		Device.mountStorage(true);
		File book = Books.book("book.pdf");
		reader = Books.fromShelf(book, Books.row(book, 1));
		Books.waitForPage(reader.get(), 1);
		PdfReaderActivity activity = reader.get();
		Books.menuKey(activity);
		activity.findViewById(R.id.tab_more).performClick();
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(SettingActivity.class.getName(), next.getComponent().getClassName());
		// Stopping the reader matches its lifecycle while the settings screen covers it; it is
		// restarted later so that it applies the saved choices.
		reader.pause().stop();
		screen = Robolectric.buildActivity(SettingActivity.class, next).setup();
		list = (ListView) screen.get().findViewById(R.id.list);
		// Running the posted work lays out the list, so row() can find its child views.
		ShadowLooper.idleMainLooper();
	}

	/**
	 * The search covers only children that are laid out, matched by their summary text, and throws
	 * an AssertionError when no row carries the name.
	 */
	private View row(int nameId) {
		String name = screen.get().getString(nameId);
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			if (name.equals(((TextView) row.findViewById(R.id.account_summary)).getText().toString())) {
				return row;
			}
		}
		throw new AssertionError("no row " + name);
	}

	private String info(int nameId) {
		return ((TextView) row(nameId).findViewById(R.id.info)).getText().toString();
	}

	/** Opens a row's dialog and picks one of its choices. */
	private Dialog choose(int nameId, int choice) {
		View row = row(nameId);
		// The row's position is its index among the list's children; the choice is passed as the
		// id argument as well.
		list.performItemClick(row, list.indexOfChild(row), choice);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		// The dialogs use one of two list ids, so the turn-direction list is tried when the first
		// id is absent.
		ListView choices = (ListView) dialog.findViewById(R.id.turn_page_radiogroup);
		if (choices == null) {
			choices = (ListView) dialog.findViewById(R.id.turn_page_dir_radiogroup);
		}
		// The dialog's list gets its child rows only after the looper runs, and getChildAt needs
		// them.
		ShadowLooper.idleMainLooper();
		choices.performItemClick(choices.getChildAt(choice), choice, choice);
		// Running the looper again lets the click close the dialog and update the row's info text
		// before any assertion.
		ShadowLooper.idleMainLooper();
		return dialog;
	}

	private void backToTheReader() {
		screen.get().findViewById(R.id.more_back).performClick();
		assertTrue(screen.get().isFinishing());
		screen.pause();
		// Restarting, starting and resuming the reader mirrors a return from settings, and this is
		// when the reader reads the new choices.
		reader.restart().start().resume();
		ShadowLooper.idleMainLooper();
		back = true;
	}

	@After
	public void closeReader() {
		// If a test never went back, the stopped reader is revived here so that Books.close gets a
		// resumed activity.
		if (!back) {
			reader.restart().start().resume();
		}
		Books.close(reader);
	}

	@Test
	public void choicesAreShownSavedOnPauseAndAppliedToTheReader() {
		// Without the stylus model the list has eight rows; the stylus test expects nine.
		assertEquals(8, list.getAdapter().getCount());
		row(R.string.removeflipbutton).findViewById(R.id.settings_dialog_image).performClick();
		row(R.string.not_show_comment).findViewById(R.id.settings_dialog_image).performClick();
		row(R.string.flip_effect).findViewById(R.id.settings_dialog_image).performClick();
		// A valid display-mode choice closes its dialog, unlike the refused case in the pair-page
		// test.
		assertFalse(choose(R.string.display_mode, 0).isShowing());
		assertEquals(screen.get().getString(R.string.show_fit_height), info(R.string.display_mode));
		choose(R.string.screen_rotate, 1);
		assertEquals(screen.get().getString(R.string.screen_rotate_horizontal), info(R.string.screen_rotate));
		choose(R.string.screen_timeout, 2);
		choose(R.string.turn_page_dir, 2);
		assertEquals(screen.get().getString(R.string.setting_turnpage_dir_hor), info(R.string.turn_page_dir));
		backToTheReader();

		// These values are written when the settings screen pauses, which backToTheReader caused.
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(screen.get());
		assertTrue(prefs.getBoolean(screen.get().getString(R.string.removeflipbutton), false));
		assertFalse(prefs.getBoolean(screen.get().getString(R.string.not_show_comment), true));
		assertFalse(prefs.getBoolean(screen.get().getString(R.string.flip_effect), true));
		assertEquals(-3.0F, prefs.getFloat(screen.get().getString(R.string.display_mode), 0), 0);
		// Choice index 1 of the rotation dialog is stored as 2, and choice index 2 of the turn
		// direction is stored as 2 as well.
		assertEquals(2, prefs.getInt(screen.get().getString(R.string.screen_rotate), 0));
		assertEquals(2, prefs.getInt(screen.get().getString(R.string.turn_page_dir), 0));

		PdfReaderActivity activity = reader.get();
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
		// The third timeout choice becomes a system timeout of 600000 ms, which is ten minutes.
		assertEquals(600000, Settings.System.getInt(activity.getContentResolver(), "screen_off_timeout", 0));
		assertTrue(activity.findViewById(R.id.button_next).isShown());
		assertFalse(activity.mApplication.isReady());
	}

	@Test
	public void multiDirectionTurningShowsThePadInsteadOfTheButtons() {
		row(R.string.removeflipbutton).findViewById(R.id.settings_dialog_image).performClick();
		choose(R.string.vertival_scroll, 1);
		assertEquals(screen.get().getString(R.string.show_tran_free), info(R.string.vertival_scroll));
		backToTheReader();
		PdfReaderActivity activity = reader.get();
		// With free turning chosen, the reader shows the multi-direction toolbar, and the
		// next-page button is absent from its layout.
		assertTrue(activity.mMulTurnPageToolbar.isShowing());
		assertEquals(null, activity.findViewById(R.id.button_next));
	}

	@Test
	public void fitHeightIsRefusedWhileTwoPagesAreShown() {
		// The settings singleton persists across tests, so the pair mode set here is put back to
		// single at the end.
		AppSettings.getSettingInstanse().setmPageDisplayModel(AppSettings.PAGE_DISPLAY_MODE_PAIR);
		Dialog dialog = choose(R.string.display_mode, 0);
		// The choice is refused: the dialog stays open, a toast explains why, and the row keeps
		// showing fit width.
		assertTrue(dialog.isShowing());
		assertEquals(screen.get().getString(R.string.pair_page_display_model_tips), ShadowToast.getTextOfLatestToast());
		assertEquals(screen.get().getString(R.string.show_fit_width), info(R.string.display_mode));
		AppSettings.getSettingInstanse().setmPageDisplayModel(AppSettings.PAGE_DISPLAY_MODE_SINGLE);
	}

	@Test
	public void theStylusRowIsOfferedOnTheZ8Only() {
		// The row list is built when the screen is created, so the screen is destroyed and rebuilt
		// with the flag on.
		screen.pause().stop().destroy();
		AppSettings2.isZ8Model = true;
		try {
			screen = Robolectric.buildActivity(SettingActivity.class).setup();
			list = (ListView) screen.get().findViewById(R.id.list);
			ShadowLooper.idleMainLooper();
			assertEquals(9, list.getAdapter().getCount());
			View button = row(R.string.z8_write).findViewById(R.id.settings_dialog_image);
			boolean before = AppSettings.getSettingInstanse().isZ8PenWriteOpen();
			button.performClick();
			assertEquals(!before, AppSettings.getSettingInstanse().isZ8PenWriteOpen());
		} finally {
			// The flag is reset even when an assertion fails, so later tests see the ordinary
			// model.
			AppSettings2.isZ8Model = false;
		}
	}
}
