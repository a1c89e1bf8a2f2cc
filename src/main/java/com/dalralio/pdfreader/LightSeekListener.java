/*
 * Applies the bar to the window brightness while it is dragged, and writes the preference only
 * when the finger lifts.
 */
package com.dalralio.pdfreader;

import android.preference.PreferenceManager;
import android.view.WindowManager;
import android.widget.SeekBar;

/**
 * Light tab: the bar sets the window brightness in percent (never below 6) and keeps the level in
 * the "screen_light" preference.
 */
final class LightSeekListener implements SeekBar.OnSeekBarChangeListener {
	final MenuPanel panel;

	LightSeekListener(MenuPanel panel) {
		this.panel = panel;
	}

	@Override
	public final void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
		// Progress set from code leaves the window untouched.
		if (fromUser) {
			float brightness = progress / 100.0F;
			WindowManager.LayoutParams lp = panel.activity.getWindow().getAttributes();
			// Progress 3 gives 0.03, so the window gets 0.06, while AppSettings.BRIGHTNESS below
			// still keeps the unclamped 0.03.
			lp.screenBrightness = brightness > 0.06F ? brightness : 0.06F;
			panel.activity.getWindow().setAttributes(lp);
			AppSettings.BRIGHTNESS = brightness;
		}
	}

	@Override
	public final void onStartTrackingTouch(SeekBar bar) {
		panel.dismissLightTip();
	}

	@Override
	public final void onStopTrackingTouch(SeekBar bar) {
		PreferenceManager.getDefaultSharedPreferences(panel.activity).edit()
				.putFloat("screen_light", bar.getProgress() / 100.0F).commit();
	}
}
