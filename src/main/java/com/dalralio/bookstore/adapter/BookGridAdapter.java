package com.dalralio.bookstore.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SimpleAdapter;

import com.dalralio.R;
import com.dalralio.bookmanager.active.ActivationUtil;

import java.util.HashMap;
import java.util.List;

/**
 * A grid of books: name and time from the data maps, the cover of position p from the address given by
 * setImageUrl, cached in imageDir. Missing covers are not fetched while the grid is flung.
 */
public class BookGridAdapter extends SimpleAdapter {
	private final String imageDir;
	private final CoverLoader covers;
	private final HashMap<Integer, String> imageUrls = new HashMap<Integer, String>();
	private boolean scrolling = false;

	public BookGridAdapter(Activity activity, List data, String[] from, int[] to, String imageDir) {
		super(activity, data, R.layout.localshop_gridbook_item, from, to);
		this.imageDir = imageDir;
		covers = new CoverLoader(this);
	}

	public void setScrolling(boolean scrolling) {
		this.scrolling = scrolling;
	}

	public void setImageUrl(int position, String url) {
		imageUrls.put(position, url);
	}

	/**
	 * Forgets the cover addresses, as the grid's data is cleared.
	 */
	public void reset() {
		imageUrls.clear();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = super.getView(position, convertView, parent);
		ImageView cover = (ImageView) view.findViewById(R.id.gridbook_item_image);
		String url = imageUrls.get(position);
		if (url != null) {
			covers.show(cover, url, imageDir + ActivationUtil.toFileName(url), !scrolling);
		} else {
			cover.setImageResource(R.drawable.localshop_default_cover);
		}
		return view;
	}
}
