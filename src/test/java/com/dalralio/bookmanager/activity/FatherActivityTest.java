/*
 * Checks, under Robolectric, that the window brightness follows the stored preferences each time
 * the main screen resumes. A saved level is applied as it is, and a saved level below a floor is
 * raised to that floor. With the system-brightness flag set, the system's own brightness setting
 * is used instead. The preferences are committed between a pause and a resume, so each assertion
 * sees what that resume read.
 */
package com.dalralio.bookmanager.activity;

import static org.junit.Assert.assertEquals;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.provider.Settings;

import com.dalralio.R;
import com.dalralio.bookmanager.view.Shelf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The screen brightness of the app's screens, taken from the settings on every resume.
 */
@RunWith(RobolectricTestRunner.class)
public class FatherActivityTest {

	@Test
	public void brightnessFromSettingsOnEveryResume() {
		Shelf.card();
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(Shelf.context());
		String system = Shelf.context().getString(R.string.system_brig);
		prefs.edit().putBoolean(system, false).putFloat("screen_light", 0.5f).commit();
		Shelf main = Shelf.start();
		assertEquals(0.5f, main.activity.getWindow().getAttributes().screenBrightness, 0);
		// a saved level below the floor
		prefs.edit().putFloat("screen_light", 0.02f).commit();
		main.controller.pause().resume();
		assertEquals(0.06f, main.activity.getWindow().getAttributes().screenBrightness, 0);
		// the system's own level
		prefs.edit().putBoolean(system, true).commit();
		// The system setting runs from 0 to 255, so 51 is expected as 51 / 255 = 0.2, with a small
		// tolerance for float rounding.
		Settings.System.putInt(main.activity.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 51);
		main.controller.pause().resume();
		assertEquals(0.2f, main.activity.getWindow().getAttributes().screenBrightness, 0.001f);
		main.controller.pause().stop().destroy();
	}
}
