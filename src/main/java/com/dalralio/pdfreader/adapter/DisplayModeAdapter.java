/*
 * Backs a two-row single-choice list for the display mode, with fit height in row 0 and fit width
 * in row 1. Each row's radio icon is chosen from the display-mode value read from the shared
 * AppSettings instance at the moment the row is built, so redrawing the list after the setting
 * changes moves the check.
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
 * 显示适配器
 */
public final class DisplayModeAdapter extends BaseAdapter {

	private Context context;
	private AppSettings settings;

	public DisplayModeAdapter(Context context) {
		this.context = context;
		settings = AppSettings.getSettingInstanse();
	}

	@Override
	public int getCount() {
		// Fixed at two rows, because the position tests in getView assume only positions 0 and 1.
		return 2;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View contentView, ViewGroup parent) {
		LayoutInflater inflater = LayoutInflater.from(context);
		// contentView is never reused, so every call inflates a fresh row; parent only supplies
		// layout parameters, since attachToRoot is false.
		View layout = inflater.inflate(R.layout.setting_list_item, parent, false);
		layout.setBackgroundResource(R.drawable.buttoncolor);
		ImageView imageTitle = (ImageView) layout.findViewById(R.id.imagetitle);
		TextView textTitle = (TextView) layout.findViewById(R.id.iteminfo);
		if (position == 0) {
			textTitle.setText(R.string.fit_height_str);
		} else {
			textTitle.setText(R.string.fit_width_str);
		}
		float t = settings.getDisplayModeStatus();
		// -2.0F marks fit-width mode
		if (t == -2.0F) {
			if (position != 0) {
				imageTitle.setImageResource(R.drawable.radiobutton_is_checked);
			} else
				imageTitle
						.setImageResource(R.drawable.radiobutton_not_checked);
		} else {
			if (position == 0) {
				imageTitle.setImageResource(R.drawable.radiobutton_is_checked);
			} else
				imageTitle
						.setImageResource(R.drawable.radiobutton_not_checked);
		}
		return layout;
	}

}
