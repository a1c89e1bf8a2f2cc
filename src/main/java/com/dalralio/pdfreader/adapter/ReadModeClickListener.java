/*
 * Flips the adapter's show-comment setting on each click and sets the button's background to the
 * matching open or closed switch image. The new value comes from the stored setting, not from the
 * button's look.
 */
package com.dalralio.pdfreader.adapter;

import android.view.View;
import android.widget.ImageButton;

import com.dalralio.pdfreader.AppSettings;

/**
 * Toggles whether comments are shown, and the switch image with it.
 */
final class ReadModeClickListener implements View.OnClickListener {
	final SettingsListAdapter adapter;
	final ImageButton button;

	ReadModeClickListener(SettingsListAdapter adapter, ImageButton button) {
		this.adapter = adapter;
		this.button = button;
	}

	@Override
	public final void onClick(View view) {
		boolean show = !adapter.settings.isShowComment();
		button.setBackgroundResource(show ? AppSettings.TAB_SWITCH_OPEN : AppSettings.TAB_SWITCH_CLOSE);
		adapter.settings.setShowComment(show);
	}
}
