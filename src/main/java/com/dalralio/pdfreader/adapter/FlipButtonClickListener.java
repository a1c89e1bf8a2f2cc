/*
 * Toggles the flip-button setting when its switch is tapped. It reads the current value through
 * the adapter's settings field, stores the opposite and sets the switch background to match the
 * new value.
 */
package com.dalralio.pdfreader.adapter;

import android.view.View;
import android.widget.ImageButton;

import com.dalralio.pdfreader.AppSettings;

final class FlipButtonClickListener implements View.OnClickListener {

	final SettingsListAdapter adapter;
	final ImageButton button;

	FlipButtonClickListener(SettingsListAdapter adapter, ImageButton button) {
		this.adapter = adapter;
		this.button = button;
	}

	@Override
	public final void onClick(View view) {
		ImageButton imageButton = button;
		AppSettings settings = adapter.settings;
		// If the old value is true, the switch shows TAB_SWITCH_CLOSE and false is stored. If it
		// is false, it shows TAB_SWITCH_OPEN and true is stored.
		if (adapter.settings.isFlipButtonexit()) {
			imageButton.setBackgroundResource(AppSettings.TAB_SWITCH_CLOSE);
			settings.setFlipButtonexit(false);
		} else {
			imageButton.setBackgroundResource(AppSettings.TAB_SWITCH_OPEN);
			settings.setFlipButtonexit(true);
		}
	}

}
