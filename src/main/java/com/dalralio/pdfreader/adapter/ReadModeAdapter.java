/*
 * Shows one image cell per read mode and lets a tap switch the current mode. getView asks
 * AppSettings for the current ViewMode on every call, so the selected image always follows the
 * stored mode. onClick stores the new mode and calls notifyDataSetChanged so the grid redraws its
 * cells. It then clears the controller's render cache and calls turnPageTo(0, true), so the page
 * is rendered again rather than taken from the cache.
 */
package com.dalralio.pdfreader.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.dalralio.pdfreader.AppSettings;
import com.dalralio.pdfreader.PageController;
import com.dalralio.pdfreader.exception.PageLoadException;

/**
 * The read (colour) modes of the light tab: normal, inverted, shaded, gray, eye protection and
 * night, in ViewMode's order. The current one looks selected; a tap chooses another and renders
 * the page again.
 */
public final class ReadModeAdapter extends BaseAdapter implements View.OnClickListener {
	private final Activity activity;
	private final PageController controller;

	public ReadModeAdapter(Activity activity, PageController controller) {
		this.activity = activity;
		this.controller = controller;
	}

	/**
	 * Built fresh on each call. An image's position here is the ViewMode constant it stands for,
	 * so this table and selected() must keep ViewMode's order and length.
	 */
	private static int[] unselected() {
		return new int[] { AppSettings.READ_MODE_NORMAL_UNSELECTED, AppSettings.READ_MODE_INVERSE_UNSELECTED,
				AppSettings.READ_MODE_SHADE_UNSELECTED, AppSettings.READ_MODE_GRAY_UNSELECTED,
				AppSettings.READ_MODE_PROTECTEDEYE_UNSELECTED, AppSettings.READ_MODE_NIGHT_UNSELECTED };
	}

	private static int[] selected() {
		return new int[] { AppSettings.READ_MODE_NORMAL_SELECTED, AppSettings.READ_MODE_INVERSE_SELECTED,
				AppSettings.READ_MODE_SHADE_SELECTED, AppSettings.READ_MODE_GRAY_SELECTED,
				AppSettings.READ_MODE_PROTECTEDEYE_SELECTED, AppSettings.READ_MODE_NIGHT_SELECTED };
	}

	@Override
	public int getCount() {
		// Six entries, matching ViewMode's NORMAL to NIGHT range that setMode accepts.
		return unselected().length;
	}

	@Override
	public Object getItem(int position) {
		return Integer.valueOf(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		// Reuses a recycled ImageView when one is given, otherwise makes a new one.
		ImageView cell = view instanceof ImageView ? (ImageView) view : new ImageView(activity);
		boolean current = AppSettings.getSettingInstanse().getCurrentViewMode().getMode() == position;
		cell.setImageResource(current ? selected()[position] : unselected()[position]);
		cell.setSelected(current);
		cell.setPadding(8, 8, 8, 8);
		// The tag carries the position to onClick, which reads it back as the mode. The cell
		// itself is the click target.
		cell.setTag(Integer.valueOf(position));
		cell.setOnClickListener(this);
		return cell;
	}

	@Override
	public void onClick(View v) {
		int mode = ((Integer) v.getTag()).intValue();
		// Tapping the mode already in use does nothing, so the cache is not cleared and the page
		// is not reloaded.
		if (mode == AppSettings.getSettingInstanse().getCurrentViewMode().getMode()) {
			return;
		}
		AppSettings.getSettingInstanse().setCurrentViewMode(mode);
		notifyDataSetChanged();
		// Cleared before the turn, so the reload renders with the new colours instead of reusing
		// pages cached in the old ones.
		controller.clearRenderCache();
		try {
			controller.turnPageTo(0, true);
		} catch (PageLoadException e) {
			// On a load failure the exception is only printed; the new mode stays stored.
			e.printStackTrace();
		}
	}
}
