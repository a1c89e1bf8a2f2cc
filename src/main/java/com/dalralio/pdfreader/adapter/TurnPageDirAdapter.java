/*
 * Backs a three-row single-choice list of page-turn directions: free, vertical and horizontal.
 * Each call inflates a new row, labels it by position and checks its radio icon when the stored
 * direction from the shared AppSettings instance equals that position.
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
 * 翻页适配器
 */
public final class TurnPageDirAdapter extends BaseAdapter {

	private Context context;
	private AppSettings settings;

	public TurnPageDirAdapter(Context context) {
		this.context = context;
		settings = AppSettings.getSettingInstanse();
	}

	@Override
	public int getCount() {
		// Three rows, matching the three labels the position switch sets.
		return 3;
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
		// contentView is not reused, so each row is a freshly inflated setting_list_item.
		View layout = inflater.inflate(R.layout.setting_list_item, parent, false);
		layout.setBackgroundResource(R.drawable.buttoncolor);
		ImageView imageTitle = (ImageView) layout.findViewById(R.id.imagetitle);
		TextView textTitle = (TextView) layout.findViewById(R.id.iteminfo);
		switch (position) {
		case 0:
			textTitle.setText(R.string.setting_turnpage_dir_free);
			break;

		case 1:
			textTitle.setText(R.string.setting_turnpage_dir_ver);
			break;
		case 2:
			textTitle.setText(R.string.setting_turnpage_dir_hor);
			break;

		default:
			break;
		}
		
		// The stored direction is compared directly with the row index. For example, direction 2
		// checks only row 2, the horizontal row. A value outside 0 to 2 leaves every row
		// unchecked.
		if(settings.getTurnPageDirStatus() == position){
			imageTitle.setImageResource(R.drawable.radiobutton_is_checked);
		} else
			imageTitle
					.setImageResource(R.drawable.radiobutton_not_checked);
		
		return layout;
	}

}
