/*
 * Backs a four-row single-choice list of screen timeout options. Each call builds a new row,
 * labels it by position and checks the radio icon only on the row matching the timeout status read
 * from the shared AppSettings instance. A redraw after the status changes moves the check.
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
 * 屏幕超时适配器
 */
public final class ScreenTimeoutAdapter extends BaseAdapter {

	private Context context;
	private AppSettings settings;

	public ScreenTimeoutAdapter(Context context) {
		this.context = context;
		settings = AppSettings.getSettingInstanse();
	}

	@Override
	public int getCount() {
		// Four rows, one for each timeout label string; positions 0 to 3 are the only ones the
		// label switch handles.
		return 4;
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
		// contentView is ignored, so each row is inflated anew rather than recycled.
		View layout = inflater.inflate(R.layout.setting_list_item, parent, false);
		layout.setBackgroundResource(R.drawable.buttoncolor);
		ImageView imageTitle = (ImageView) layout.findViewById(R.id.imagetitle);
		TextView textTitle = (TextView) layout.findViewById(R.id.iteminfo);
		// A position outside 0 to 3 keeps whatever text the layout defines, but getCount never
		// produces one.
		switch (position) {
		case 0:
			textTitle.setText(R.string.screen_timeout_item01);
			break;

		case 1:
			textTitle.setText(R.string.screen_timeout_item02);
			break;
		case 2:
			textTitle.setText(R.string.screen_timeout_item03);
			break;

		case 3:
			textTitle.setText(R.string.screen_timeout_item04);
			break;

		default:
			break;
		}
		// Example: status 3 reaches case 3, where only position 2 gets radiobutton_is_checked and
		// rows 0, 1 and 3 get the unchecked icon.
		int status = settings.getTimeOutStatus();
		// timeout status values 1..4 map to list positions 0..3
		switch (status) {
		case 1:

			if (position == 0)
				imageTitle.setImageResource(R.drawable.radiobutton_is_checked);
			else
				imageTitle
						.setImageResource(R.drawable.radiobutton_not_checked);
			break;
		case 2:

			if (position == 1)
				imageTitle.setImageResource(R.drawable.radiobutton_is_checked);
			else
				imageTitle
						.setImageResource(R.drawable.radiobutton_not_checked);
			break;
		case 3:

			if (position == 2)
				imageTitle.setImageResource(R.drawable.radiobutton_is_checked);
			else
				imageTitle
						.setImageResource(R.drawable.radiobutton_not_checked);
			break;
		case 4:

			if (position == 3)
				imageTitle.setImageResource(R.drawable.radiobutton_is_checked);
			else
				imageTitle
						.setImageResource(R.drawable.radiobutton_not_checked);
			break;
		}
		return layout;
	}

}
