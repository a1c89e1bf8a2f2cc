/*
 * Backs a two-row single-choice list for the page-turn mode, with traditional in row 0 and
 * multi-direction in row 1. Each call inflates a new row and sets its radio icon from the boolean
 * turn-page status in the shared AppSettings instance, so exactly one of the two rows is checked.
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
 * 翻页模块
 */
public final class TurnPageModeAdapter extends BaseAdapter {

	private Context context;
	private AppSettings settings;

	public TurnPageModeAdapter(Context context) {
		this.context = context;
		settings = AppSettings.getSettingInstanse();
	}

	@Override
	public int getCount() {
		// Two rows, because the boolean status can select only one of two positions.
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
		// contentView is not reused, so each row is freshly inflated.
		View layout = inflater.inflate(R.layout.setting_list_item, parent, false);
		layout.setBackgroundResource(R.drawable.buttoncolor);
		ImageView imageTitle = (ImageView) layout.findViewById(R.id.imagetitle);
		TextView textTitle = (TextView) layout.findViewById(R.id.iteminfo);
		if (position == 0) {
			textTitle.setText(R.string.setting_traditional);
		} else {
			textTitle.setText(R.string.setting_muldirection);
		}
		// true checks row 0 (traditional) and false checks row 1. For example, with status false,
		// position 0 gets the unchecked icon and position 1 the checked one.
		if (settings.isTurnPageStatus()) {
			if (position != 1) {
				imageTitle.setImageResource(R.drawable.radiobutton_is_checked);
			} else
				imageTitle
						.setImageResource(R.drawable.radiobutton_not_checked);
		} else {
			if (position == 1) {
				imageTitle.setImageResource(R.drawable.radiobutton_is_checked);
			} else
				imageTitle
						.setImageResource(R.drawable.radiobutton_not_checked);
		}
		return layout;
	}

}
