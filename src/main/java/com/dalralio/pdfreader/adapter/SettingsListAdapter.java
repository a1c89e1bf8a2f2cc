/*
 * Builds the main settings list from an ordered list of string resource IDs, where each ID is both
 * the row title and the key that getView switches on to build that row. Toggle rows show an on/off
 * switch whose click listener receives this adapter and the button, so the listener can read and
 * write the shared settings and redraw just that button. Choice rows hide the switch, show a
 * second image and display the current value as summary text; the sub-lists offering those choices
 * are built by the other adapters in this package. All values are read from the shared AppSettings
 * instance each time a row is built.
 */
package com.dalralio.pdfreader.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.dalralio.R;
import com.dalralio.bookmanager.AppSettings2;
import com.dalralio.pdfreader.AppSettings;

import java.util.ArrayList;

public final class SettingsListAdapter extends BaseAdapter {
	/**
	 * Package-private so the click listeners in this package can read and change the same settings
	 * object through the adapter.
	 */
	AppSettings settings = AppSettings.getSettingInstanse();

	private Context context;
	private LayoutInflater inflater;
	/**
	 * Holds boxed Integer string resource IDs; their order is the on-screen row order.
	 */
	private ArrayList items;

	public SettingsListAdapter(Context context) {
		this.context = context;
		// The context must be an Activity, otherwise this cast throws ClassCastException.
		inflater = ((Activity) context).getLayoutInflater();
		items = new ArrayList<Object>();
		// On the Z8 model the z8_write row is inserted second, giving nine rows; otherwise there
		// are eight, and every row after the first shifts up by one position.
		if(AppSettings2.isZ8Model){
			items.add(R.string.not_show_comment);
			items.add(R.string.z8_write);	
			items.add(R.string.flip_effect);
			items.add(R.string.removeflipbutton);
			items.add(R.string.vertival_scroll);	
			items.add(R.string.turn_page_dir);
			items.add(R.string.display_mode);	
			items.add(R.string.screen_rotate);
			items.add(R.string.screen_timeout);	
		}else{
			items.add(R.string.not_show_comment);
			items.add(R.string.flip_effect);
			items.add(R.string.removeflipbutton);
			items.add(R.string.vertival_scroll);	
			items.add(R.string.turn_page_dir);
			items.add(R.string.display_mode);	
			items.add(R.string.screen_rotate);
			items.add(R.string.screen_timeout);	
		}
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v;
		TextView info;
		// The stored ID is unboxed and matched against the R.string constants. An ID with no case
		// returns the convertView passed in, unchanged.
		switch ((Integer) items.get(position)) {
		case R.string.display_mode:
			// Every branch inflates a new row and drops the convertView it was given, so rows are
			// never recycled.
			convertView = inflater.inflate(R.layout.settings_item, parent,
					false);
			convertView.setBackgroundResource(R.drawable.buttoncolor);
			ImageButton imageButton = (ImageButton) convertView
					.findViewById(R.id.settings_dialog_image);
			TextView txt = (TextView) convertView
					.findViewById(R.id.account_summary);
			v = convertView.findViewById(R.id.settings_dialog_image01);
			// Choice row: the switch button is hidden and settings_dialog_image01 is shown
			// instead; tapping it sets no listener here.
			imageButton.setVisibility(View.GONE);
			((ImageButton) v).setVisibility(View.VISIBLE);
			txt.setText(getString(R.string.display_mode));
			// txt first held the title view account_summary and is now reused for the summary view
			// info.
			txt = (TextView) convertView.findViewById(R.id.info);
			float t = settings.getDisplayModeStatus();
			// -2.0F marks fit-width mode
			if (t == -2.0F) {
				txt.setText(R.string.show_fit_width);
			} else {
				txt.setText(R.string.show_fit_height);
			}
			break;

		case R.string.flip_effect:
			convertView = ((Activity) context).getLayoutInflater().inflate(
					R.layout.settings_item, parent, false);
			imageButton = (ImageButton) convertView
					.findViewById(R.id.settings_dialog_image);
			txt = (TextView) convertView.findViewById(R.id.account_summary);
			info = (TextView) convertView.findViewById(R.id.info);
			info.setText(R.string.show_anim_turn_page);
			// The switch picture follows the stored boolean: true shows TAB_SWITCH_OPEN, false
			// shows TAB_SWITCH_CLOSE. FlipPageClickListener keeps the same mapping when toggling.
			if (settings.isFlipPageStatus()) {
				imageButton
						.setBackgroundResource(AppSettings.TAB_SWITCH_OPEN);
			} else {
				imageButton
						.setBackgroundResource(AppSettings.TAB_SWITCH_CLOSE);
			}
			txt.setText(getString(R.string.flip_effect));
			// A new listener is made for each built row, tied to this row's button so only that
			// button's background changes on a tap.
			imageButton.setOnClickListener(new FlipPageClickListener(this,
					imageButton));
			break;
		case R.string.not_show_comment:
			convertView = inflater.inflate(R.layout.settings_item, parent,
					false);
			imageButton = (ImageButton) convertView
					.findViewById(R.id.settings_dialog_image);
			txt = (TextView) convertView.findViewById(R.id.account_summary);
			info = (TextView) convertView.findViewById(R.id.info);
			info.setText(R.string.show_comment_page);
			if (settings.isShowComment()) {
				imageButton
						.setBackgroundResource(AppSettings.TAB_SWITCH_OPEN);
			} else {
				imageButton
						.setBackgroundResource(AppSettings.TAB_SWITCH_CLOSE);
			}
			txt.setText(getString(R.string.not_show_comment));
			imageButton.setOnClickListener(new ReadModeClickListener(this,
					imageButton));
			break;

		case R.string.removeflipbutton:
			convertView = inflater.inflate(R.layout.settings_item, parent,
					false);
			imageButton = (ImageButton) convertView
					.findViewById(R.id.settings_dialog_image);
			txt = (TextView) convertView.findViewById(R.id.account_summary);
			info = (TextView) convertView.findViewById(R.id.info);
			info.setText(R.string.show_turn_page);
			// Same open/closed mapping as the flip-effect row, kept in step by
			// FlipButtonClickListener.
			if (settings.isFlipButtonexit()) {
				imageButton
						.setBackgroundResource(AppSettings.TAB_SWITCH_OPEN);
			} else {
				imageButton
						.setBackgroundResource(AppSettings.TAB_SWITCH_CLOSE);
			}
			txt.setText(getString(R.string.removeflipbutton));
			imageButton.setOnClickListener(new FlipButtonClickListener(this,
					imageButton));
			break;
		case R.string.vertival_scroll:
			convertView = inflater.inflate(R.layout.settings_item, parent,
					false);
			
			convertView.setBackgroundResource(R.drawable.buttoncolor);
			imageButton = (ImageButton) convertView
					.findViewById(R.id.settings_dialog_image);
			txt = (TextView) convertView.findViewById(R.id.account_summary);
			v = convertView.findViewById(R.id.settings_dialog_image01);
			imageButton.setVisibility(View.GONE);
			((ImageButton) v).setVisibility(View.VISIBLE);
			txt.setText(getString(R.string.vertival_scroll));
			txt = (TextView) convertView.findViewById(R.id.info);
			// true shows show_tran_model and false shows show_tran_free, matching
			// TurnPageModeAdapter, where true checks row 0.
			if (settings.isTurnPageStatus()) {
				txt.setText(R.string.show_tran_model);
			} else {
				txt.setText(R.string.show_tran_free);
			}
			break;
		case R.string.turn_page_dir:
			convertView = inflater.inflate(R.layout.settings_item, parent,
					false);
			
			convertView.setBackgroundResource(R.drawable.buttoncolor);
			imageButton = (ImageButton) convertView
					.findViewById(R.id.settings_dialog_image);
			txt = (TextView) convertView.findViewById(R.id.account_summary);
			v = convertView.findViewById(R.id.settings_dialog_image01);
			v.setVisibility(View.VISIBLE);
			imageButton.setVisibility(View.GONE);
			txt.setText(getString(R.string.turn_page_dir));
			txt = (TextView) convertView.findViewById(R.id.info);
			// Values 0, 1 and 2 map to the free, vertical and horizontal labels, the same order as
			// TurnPageDirAdapter's rows; any other value leaves the info text as inflated.
			int pageDir = settings.getTurnPageDirStatus();
			switch (pageDir) {
			case 0:
				txt.setText(R.string.setting_turnpage_dir_free);
				break;

			case 1:
				txt.setText(R.string.setting_turnpage_dir_ver);
				break;
			case 2:
				txt.setText(R.string.setting_turnpage_dir_hor);
				break;

			default:
				break;
			}
			break;
		case R.string.z8_write:
			// The row exists only if the flag was true in the constructor; if the flag reads false
			// here, the case falls through to return the convertView passed in.
			if(AppSettings2.isZ8Model){
				convertView = inflater.inflate(R.layout.settings_item, parent,
						false);
				imageButton = (ImageButton) convertView
						.findViewById(R.id.settings_dialog_image);
				txt = (TextView) convertView.findViewById(R.id.account_summary);
				info = (TextView) convertView.findViewById(R.id.info);
				info.setText(R.string.z8_write_tips);
				if (settings.isZ8PenWriteOpen()) {
					imageButton
							.setBackgroundResource(AppSettings.TAB_SWITCH_OPEN);
				} else {
					imageButton
							.setBackgroundResource(AppSettings.TAB_SWITCH_CLOSE);
				}
				txt.setText(getString(R.string.z8_write));
				imageButton.setOnClickListener(new Z8WriteClickListener(this,
						imageButton));
			}
			break;
		case R.string.screen_timeout:
			convertView = inflater.inflate(R.layout.settings_item, parent,
					false);
			convertView.setBackgroundResource(R.drawable.buttoncolor);
			imageButton = (ImageButton) convertView
					.findViewById(R.id.settings_dialog_image);
			txt = (TextView) convertView.findViewById(R.id.account_summary);
			v = convertView.findViewById(R.id.settings_dialog_image01);
			imageButton.setVisibility(View.GONE);
			((ImageButton) v).setVisibility(View.VISIBLE);
			info = (TextView) convertView.findViewById(R.id.info);
			// Status 1 to 4 selects timeout labels 01 to 04, the same order as
			// ScreenTimeoutAdapter's rows; any other status leaves info as inflated.
			int status = settings.getTimeOutStatus();
			switch (status) {
			case 1:
				info.setText(R.string.screen_timeout_item01);
				break;
			case 2:
				info.setText(R.string.screen_timeout_item02);
				break;
			case 3:
				info.setText(R.string.screen_timeout_item03);
				break;
			case 4:
				info.setText(R.string.screen_timeout_item04);
				break;
			}
			txt.setText(getString(R.string.screen_timeout));
			break;
		case R.string.screen_rotate:
			convertView = inflater.inflate(R.layout.settings_item, parent,
					false);
			
			convertView.setBackgroundResource(R.drawable.buttoncolor);
			imageButton = (ImageButton) convertView
					.findViewById(R.id.settings_dialog_image);
			txt = (TextView) convertView.findViewById(R.id.account_summary);
			v = convertView.findViewById(R.id.settings_dialog_image01);
			imageButton.setVisibility(View.GONE);
			((ImageButton) v).setVisibility(View.VISIBLE);
			info = (TextView) convertView.findViewById(R.id.info);
			// Status 0 means system rotation and 1 vertical; every other value, including
			// negatives, shows horizontal.
			if (settings.getScreenStatus() == 0) {
				info.setText(R.string.screen_rotate_system);
			} else if (settings.getScreenStatus() == 1) {
				info.setText(R.string.screen_rotate_vertical);
			} else {
				info.setText(R.string.screen_rotate_horizontal);

			}
			txt.setText(getString(R.string.screen_rotate));
			break;

		default:
			break;
		}
		return convertView;
	}

	/**
	 * Resolves the row title through the constructor's context.
	 */
	private String getString(int id) {
		return context.getString(id);
	}
}
