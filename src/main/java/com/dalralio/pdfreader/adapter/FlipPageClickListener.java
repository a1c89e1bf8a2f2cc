/*
 * Toggles the page-flip effect setting when its switch is tapped. It picks the switch background
 * and the new stored value from the same old setting, so the picture always shows the value being
 * saved.
 */
package com.dalralio.pdfreader.adapter;

import android.view.View;
import android.widget.ImageButton;

import com.dalralio.pdfreader.AppSettings;

final class FlipPageClickListener implements View.OnClickListener {

	final SettingsListAdapter adapter;
	final ImageButton button;

	FlipPageClickListener(SettingsListAdapter adapter, ImageButton button) {
		this.adapter = adapter;
		this.button = button;
	}

	@Override
	public final void onClick(View view) {
		boolean enabled = false;
		ImageButton imageButton = button;
		// The background is chosen from the old value: true shows CLOSE, because the setting is
		// about to become false.
		if (adapter.settings.isFlipPageStatus())
			imageButton.setBackgroundResource(AppSettings.TAB_SWITCH_CLOSE);
		else
			imageButton.setBackgroundResource(AppSettings.TAB_SWITCH_OPEN);

		AppSettings settings = adapter.settings;

		// Both reads happen before setFlipPageStatus, so both see the old value; enabled ends up
		// as its negation.
		if (!adapter.settings.isFlipPageStatus())
			enabled = true;
		settings.setFlipPageStatus(enabled);
	}
}
