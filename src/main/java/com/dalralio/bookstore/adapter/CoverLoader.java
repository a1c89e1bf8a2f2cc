package com.dalralio.bookstore.adapter;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.dalralio.R;
import com.dalralio.bookstore.cache.CachePath;
import com.dalralio.bookstore.cache.DownloadUtil;
import com.dalralio.bookstore.cache.ImageLoadListener;

import java.io.File;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

/**
 * Shows the covers of an adapter's items from the cache folder and fetches the missing ones; when one arrives the
 * adapter is refreshed on the main thread.
 */
final class CoverLoader implements ImageLoadListener {
	private final BaseAdapter adapter;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Set<String> loading = new HashSet<String>();
	private final Set<String> fetched = new HashSet<String>();
	private final HashMap<String, Bitmap> bitmaps = new HashMap<String, Bitmap>();

	CoverLoader(BaseAdapter adapter) {
		this.adapter = adapter;
	}

	/**
	 * Shows the cover saved at path, or a placeholder while it is fetched from url (only when fetch is true).
	 */
	void show(ImageView view, String url, String path, boolean fetch) {
		Bitmap bitmap = bitmaps.get(path);
		if (bitmap == null && new File(path).isFile()) {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inSampleSize = CachePath.sampleSize;
			bitmap = BitmapFactory.decodeFile(path, options);
			if (bitmap != null) bitmaps.put(path, bitmap);
		}
		if (bitmap != null) {
			view.setImageBitmap(bitmap);
			return;
		}
		view.setImageResource(R.drawable.localshop_default_cover);
		if (fetch && url != null && !fetched.contains(path) && loading.add(path)) {
			DownloadUtil.loadImageInto(this, url, 0, path, view, 0);
		}
	}

	@Override
	public void onGetImagePath(final String path, int tag, ImageView view, int flag) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				loading.remove(path);
				fetched.add(path);
				adapter.notifyDataSetChanged();
			}
		});
	}

	void recycle() {
		for (Bitmap bitmap : bitmaps.values()) {
			bitmap.recycle();
		}
		bitmaps.clear();
	}
}
