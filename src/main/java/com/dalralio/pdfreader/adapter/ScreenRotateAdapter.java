/*
 * Supplies one row per rotation choice, each with a radio image that is checked when AppSettings'
 * screen status equals the status paired with that row. TEXTS and STATUS are parallel arrays:
 * position 1 shows the horizontal text and maps to status 2, and position 2 shows the vertical
 * text and maps to status 1.
 */
package com.dalralio.pdfreader.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalralio.R;
import com.dalralio.pdfreader.AppSettings;

/**
 * The rotation choices in RotatePageDialog's order: follow the system (status 0), landscape
 * (status 2) and portrait (status 1); the stored one is checked.
 */
public final class ScreenRotateAdapter extends BaseAdapter {
	private static final int[] TEXTS = { R.string.screen_rotate_system, R.string.screen_rotate_horizontal,
			R.string.screen_rotate_vertical };
	/**
	 * Row order differs from status order, so a row's status must be looked up here and never
	 * taken from its position.
	 */
	private static final int[] STATUS = { 0, 2, 1 };
	private Context context;

	public ScreenRotateAdapter(Context context) {
		this.context = context;
	}

	@Override
	public int getCount() {
		return TEXTS.length;
	}

	@Override
	public Object getItem(int position) {
		// No item object is given; callers go by position.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View contentView, ViewGroup parent) {
		// contentView is never reused: every call inflates a new row.
		View layout = LayoutInflater.from(context).inflate(R.layout.setting_list_item, parent, false);
		layout.setBackgroundResource(R.drawable.buttoncolor);
		ImageView imageTitle = (ImageView) layout.findViewById(R.id.imagetitle);
		TextView textTitle = (TextView) layout.findViewById(R.id.iteminfo);
		textTitle.setText(TEXTS[position]);
		imageTitle.setImageResource(AppSettings.getSettingInstanse().getScreenStatus() == STATUS[position]
				? R.drawable.radiobutton_is_checked : R.drawable.radiobutton_not_checked);
		return layout;
	}
}
