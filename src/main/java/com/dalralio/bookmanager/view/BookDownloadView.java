/*
 * Shows a downloading book's state over its cover. setState picks a background icon from the
 * shared icon factory and shows the progress text only while the download is running. setProgress
 * writes the percentage into that same text view.
 */
package com.dalralio.bookmanager.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalralio.R;
import com.dalralio.bookmanager.preview.BookIconFactory;

/**
 * Covers a downloading book on the shelf: 0 running (progress shown), 1 waiting, 2 stopped,
 * 3 failed.
 */
public class BookDownloadView extends RelativeLayout {
	public BookDownloadView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public final void setState(int state) {
		BookIconFactory factory = BookIconFactory.getInstance();
		// Stays null for state 0 and for any number outside 1 to 3, so for those states the
		// background is cleared.
		Drawable icon = null;
		if (1 == state) {
			icon = factory.getDownloadWaitIcon();
		} else if (2 == state) {
			icon = factory.getDownloadPauseIcon();
		} else if (3 == state) {
			icon = factory.getDownloadErrIcon();
		}
		setBackgroundDrawable(icon);
		findViewById(R.id.download_progress).setVisibility(0 == state ? VISIBLE : INVISIBLE);
	}

	public final void setProgress(int progress) {
		((TextView) findViewById(R.id.download_progress)).setText(progress + "%");
	}
}
