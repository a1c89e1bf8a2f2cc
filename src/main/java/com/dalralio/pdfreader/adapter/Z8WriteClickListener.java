/*
 * Toggles the Z8 pen-writing setting when its switch is tapped. It draws the switch from the value
 * about to be stored and then saves the negation of the old value through the adapter's shared
 * settings.
 */
package com.dalralio.pdfreader.adapter;

import android.view.View;
import android.widget.ImageButton;

import com.dalralio.pdfreader.AppSettings;

final class Z8WriteClickListener implements View.OnClickListener {

	final SettingsListAdapter adapter;
	final ImageButton button;

	Z8WriteClickListener(SettingsListAdapter adapter, ImageButton button) {
		this.adapter = adapter;
		this.button = button;
	}

	@Override
	public final void onClick(View view) {
		boolean enabled = false;
		ImageButton imageButton = button;
		// If writing is currently off, the switch shows OPEN because it is about to be turned on,
		// and the reverse when it is on.
		if (!adapter.settings.isZ8PenWriteOpen())
			imageButton
					.setBackgroundResource(AppSettings.TAB_SWITCH_OPEN);
		else
			imageButton
					.setBackgroundResource(AppSettings.TAB_SWITCH_CLOSE);

		AppSettings settings = adapter.settings;

		// Still reads the old value, because setZ8PenWrite is not called until the next line;
		// enabled is therefore its negation.
		if (!adapter.settings.isZ8PenWriteOpen())
			enabled = true;
		settings.setZ8PenWrite(enabled);
	}

}
