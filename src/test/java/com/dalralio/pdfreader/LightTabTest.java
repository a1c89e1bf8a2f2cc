/*
 * Checks the display tab's brightness and reading-mode controls. Before each test a reader is
 * opened with its menu bars shown and that tab selected, and it is closed afterwards. Brightness
 * is read back from the window attributes and from the default shared preferences. Reading mode is
 * read from one pixel of the rendered page, so the test waits for rendering to catch up.
 */
package com.dalralio.pdfreader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.SeekBar;

import com.dalralio.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class LightTabTest {
	private ActivityController<PdfReaderActivity> controller;
	private PdfReaderActivity reader;

	@Before
	public void openBook() throws Exception {
		controller = Books.open(null);
		reader = controller.get();
		Books.menuKey(reader);
		reader.findViewById(R.id.tab_display).performClick();
		ShadowLooper.idleMainLooper();
	}

	@After
	public void closeBook() {
		Books.close(controller);
	}

	private float windowBrightness() {
		return reader.getWindow().getAttributes().screenBrightness;
	}

	/** The colour of the page's paper, left of its text. */
	private int paper() {
		Bitmap page = reader.getEntiredBitmap();
		// Samples the pixel a twentieth of the way across and halfway down.
		return page.getPixel(page.getWidth() / 20, page.getHeight() / 2);
	}

	@Test
	public void brightnessBarSystemBrightnessAndReadModesChangeTheScreen() throws Exception {
		assertTrue(reader.findViewById(R.id.tab_above_view_tab_light).isShown());
		assertTrue(reader.findViewById(R.id.light_tips_view2).isShown());
		SeekBar bar = (SeekBar) reader.findViewById(R.id.tab_SeekBar_light);
		CheckBox system = (CheckBox) reader.findViewById(R.id.system_brig);
		// While the system box is checked the bar is disabled; unchecking it enables the bar.
		assertTrue("no level saved yet: the system's", system.isChecked());
		assertFalse(bar.isEnabled());
		system.performClick();
		assertTrue(bar.isEnabled());
		// Half the track gives 0.5 both in the window and in the saved screen_light value, within
		// 0.02.
		MenuPanelTest.drag(bar, 0.5F);
		assertEquals(0.5F, windowBrightness(), 0.02F);
		assertEquals(0.5F, PreferenceManager.getDefaultSharedPreferences(reader).getFloat("screen_light", 0), 0.02F);
		// A null from findViewById means the tip view was taken out of the layout, not only
		// hidden.
		assertEquals("the tip goes once the bar is used", null, reader.findViewById(R.id.light_tips_view2));
		MenuPanelTest.drag(bar, 0.0F);
		// Dragging to the start still leaves a floor of 0.06.
		assertEquals("the screen never goes dark", 0.06F, windowBrightness(), 0.001F);

		// 204 on the system's 0..255 scale is 0.8, and the window takes that value once the system
		// box is checked again.
		Settings.System.putInt(reader.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 204);
		system.performClick();
		assertFalse(bar.isEnabled());
		assertEquals(0.8F, windowBrightness(), 0.001F);

		// Normal mode paints white paper.
		assertEquals(0xFFFFFFFF, paper());
		// The mode buttons are the children of the group's first child, indexed by the ViewMode
		// constants.
		ViewGroup modes = (ViewGroup) ((ViewGroup) reader.findViewById(R.id.choicereadmodegroup)).getChildAt(0);
		assertEquals(6, modes.getChildCount());
		modes.getChildAt(ViewMode.NIGHT).performClick();
		assertTrue(modes.getChildAt(ViewMode.NIGHT).isSelected());
		assertFalse(modes.getChildAt(ViewMode.NORMAL).isSelected());
		// The page is redrawn later, so the test polls for the night paper colour.
		Books.until("night page", () -> paper() == 0xFF1C1C1C);
		// Pausing saves the chosen mode under ViewMode.PREF_KEY. Resuming returns the reader to
		// its running state before closeBook.
		controller.pause();
		assertEquals(ViewMode.NIGHT, PreferenceManager.getDefaultSharedPreferences(reader).getInt(ViewMode.PREF_KEY, 0));
		controller.resume();
	}
}
