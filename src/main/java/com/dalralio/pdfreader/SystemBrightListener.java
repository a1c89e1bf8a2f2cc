package com.dalralio.pdfreader;

import android.view.WindowManager;
import android.widget.CompoundButton;

/**
 * Light tab: "system brightness" makes the window follow the system level and disables the bar;
 * unchecked, the bar's level applies again.
 */
final class SystemBrightListener implements CompoundButton.OnCheckedChangeListener {
	final MenuPanel panel;
	final WindowManager.LayoutParams params;

	SystemBrightListener(MenuPanel panel, WindowManager.LayoutParams params) {
		this.panel = panel;
		this.params = params;
	}

	@Override
	public final void onCheckedChanged(CompoundButton button, boolean checked) {
		AppSettings.getSettingInstanse().setSystemBrig(checked);
		if (checked) {
			panel.lightSeekBar.setEnabled(false);
			params.screenBrightness = MessageUtil.getSystemBrightness(panel.activity);
		} else {
			panel.lightSeekBar.setEnabled(true);
			panel.bindLightSeek();
			float brightness = panel.lightSeekBar.getProgress() / 100.0F;
			params.screenBrightness = brightness > 0.06F ? brightness : 0.06F;
			AppSettings.BRIGHTNESS = brightness;
		}
		panel.activity.getWindow().setAttributes(params);
	}
}
