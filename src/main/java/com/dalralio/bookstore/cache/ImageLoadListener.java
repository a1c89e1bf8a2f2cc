package com.dalralio.bookstore.cache;

import android.widget.ImageView;

/**
 * Told, on the downloading thread, that an image was saved to path; tag and flag are the values given to
 * DownloadUtil.loadImageInto.
 */
public interface ImageLoadListener {
	public void onGetImagePath(String path, int tag, ImageView view, int flag);
}
