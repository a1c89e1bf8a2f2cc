package com.dalralio.bookstore.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalralio.R;
import com.dalralio.bookmanager.active.ActivationUtil;
import com.dalralio.bookstore.model.IssueItem;

import java.io.File;
import java.util.ArrayList;

/**
 * The past issues of a title: cover and name of each, covers cached in imageDir. It keeps its own copy of the list,
 * so clear() leaves the caller's list alone.
 */
public class GalleryAdapter extends BaseAdapter {
	private final Context context;
	private final ArrayList<IssueItem> issues;
	private final String imageDir;
	private final CoverLoader covers;

	public GalleryAdapter(Context context, ArrayList<IssueItem> issues, String imageDir) {
		this.context = context;
		this.issues = new ArrayList<IssueItem>(issues);
		this.imageDir = imageDir;
		covers = new CoverLoader(this);
	}

	private String coverPath(int position) {
		String url = issues.get(position).coverUrl;
		return url == null ? null : imageDir + ActivationUtil.toFileName(url);
	}

	/**
	 * The cached cover of the issue at position, or null while it is not saved.
	 */
	public String getImagePath(int position) {
		String path = coverPath(position);
		return path != null && new File(path).isFile() ? path : null;
	}

	public void clear() {
		issues.clear();
		covers.recycle();
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return issues.size();
	}

	@Override
	public Object getItem(int position) {
		return issues.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View item = LayoutInflater.from(context).inflate(R.layout.localshop_gallery_book, parent, false);
		((TextView) item.findViewById(R.id.gallery_book_name)).setText(issues.get(position).name);
		ImageView cover = (ImageView) item.findViewById(R.id.gallery_book_cover);
		String path = coverPath(position);
		if (path != null) {
			covers.show(cover, issues.get(position).coverUrl, path, true);
		}
		return item;
	}
}
