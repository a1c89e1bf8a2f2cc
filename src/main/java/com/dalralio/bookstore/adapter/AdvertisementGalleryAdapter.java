/*
 * Feeds the home page advertisement gallery with pictures that repeat without end. Every position
 * maps onto the shared picture list by modulo, and a reused ImageView is refilled rather than
 * replaced.
 */
package com.dalralio.bookstore.adapter;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import java.util.ArrayList;

/**
 * The advertisement pictures without end: position p shows picture p modulo their number, so the carousel can keep
 * turning either way from the middle.
 */
public class AdvertisementGalleryAdapter extends BaseAdapter {
	private final Activity activity;
	private final ArrayList<BitmapDrawable> pictures;

	public AdvertisementGalleryAdapter(Activity activity, ArrayList<BitmapDrawable> pictures) {
		this.activity = activity;
		this.pictures = pictures;
	}

	@Override
	public int getCount() {
		// A huge count lets the gallery keep turning; 0 when there are no pictures, so the modulo
		// below never divides by zero.
		return pictures.isEmpty() ? 0 : Integer.MAX_VALUE;
	}

	@Override
	public Object getItem(int position) {
		// For example, with 3 pictures position 7 shows picture 1.
		return pictures.get(position % pictures.size());
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled ImageView is reused; any other view is replaced by a new one.
		ImageView image = convertView instanceof ImageView ? (ImageView) convertView : new ImageView(activity);
		image.setImageDrawable(pictures.get(position % pictures.size()));
		image.setScaleType(ImageView.ScaleType.FIT_XY);
		image.setLayoutParams(new Gallery.LayoutParams(Gallery.LayoutParams.FILL_PARENT, Gallery.LayoutParams.FILL_PARENT));
		return image;
	}
}
