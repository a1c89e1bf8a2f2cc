/*
 * Each gallery is a list of books shown as one row: a title chosen by row position and a strip of
 * covers, one view per book. All rows share one CoverLoader, so a decoded cover is kept by its
 * cache path until recycleBitmaps frees the decoded covers. Every cover click checks the network
 * before opening BookDetailActivity with the book's name, id, picture address and cache path.
 */
package com.dalralio.bookstore.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalralio.R;
import com.dalralio.bookstore.activity.BookDetailActivity;
import com.dalralio.bookstore.cache.CachePath;
import com.dalralio.bookstore.model.BookItem;
import com.dalralio.pdfreader.MessageUtil;

import java.util.List;

/**
 * The home page: one row per gallery (top, recommended, new), each a titled strip of covers. A click on a cover
 * opens the book's details.
 */
public class GalleryListAdapter extends BaseAdapter {
	/**
	 * The row title cycles through these by position, so a fourth row would again be titled as the
	 * first.
	 */
	private static final int[] TITLES = { R.string.localshop_gallery_top, R.string.localshop_gallery_recommend,
			R.string.localshop_gallery_new };
	private final Activity activity;
	private final List<List<BookItem>> galleries;
	private final CoverLoader covers;

	public GalleryListAdapter(Activity activity, List<List<BookItem>> galleries) {
		this.activity = activity;
		this.galleries = galleries;
		covers = new CoverLoader(this);
	}

	@Override
	public int getCount() {
		return galleries.size();
	}

	@Override
	public Object getItem(int position) {
		return galleries.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = LayoutInflater.from(activity);
		// A fresh row is built on every call and convertView is not reused, so the strip never
		// keeps views from another gallery.
		View row = inflater.inflate(R.layout.localshop_gallery_row, parent, false);
		((TextView) row.findViewById(R.id.gallery_row_title)).setText(TITLES[position % TITLES.length]);
		LinearLayout books = (LinearLayout) row.findViewById(R.id.gallery_row_books);
		for (final BookItem book : galleries.get(position)) {
			View item = inflater.inflate(R.layout.localshop_gallery_book, books, false);
			((TextView) item.findViewById(R.id.gallery_book_name)).setText(book.name);
			// The same cache path is used to show the cover and is passed on to the details page.
			final String imagePath = CachePath.coversPath + book.fileName;
			// Covers missing from the cache are always fetched here; when one arrives the loader
			// refreshes this adapter, which rebuilds the rows.
			covers.show((ImageView) item.findViewById(R.id.gallery_book_cover), book.picUrl, imagePath, true);
			item.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (MessageUtil.checkNetwork(activity, true)) {
						Intent bookDetail = new Intent(activity, BookDetailActivity.class);
						bookDetail.putExtra("bookName", book.name);
						bookDetail.putExtra("bookId", book.id);
						bookDetail.putExtra("picUrl", book.picUrl);
						bookDetail.putExtra("imagePath", imagePath);
						activity.startActivity(bookDetail);
					}
				}
			});
			books.addView(item);
		}
		return row;
	}

	/**
	 * Frees and forgets the decoded covers; a later getView decodes them again from the cache
	 * files.
	 */
	public void recycleBitmaps() {
		covers.recycle();
	}
}
