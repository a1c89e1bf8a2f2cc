package com.dalralio.pdfreader;

import android.widget.SeekBar;

/**
 * The transparency bar of the comment style dialog, in percent of full opacity.
 */
final class TransparentSeekBarListener implements SeekBar.OnSeekBarChangeListener {
	final PdfReaderActivity activity;

	TransparentSeekBarListener(PdfReaderActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
		activity.mCurrentCommentInfo.setAlphaTemp(progress * 255 / 100);
	}

	@Override
	public final void onStartTrackingTouch(SeekBar bar) {
	}

	@Override
	public final void onStopTrackingTouch(SeekBar bar) {
	}
}
