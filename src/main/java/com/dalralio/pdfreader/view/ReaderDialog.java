package com.dalralio.pdfreader.view;

import android.content.Context;
import android.view.View;
import android.view.WindowManager;

/**
 * A dialog of the reader built from a layout. Made without a flag it takes 8/9 of screens up to
 * 480 px wide and 7/8 of wider ones, again after each rotation (updateLayout); made with flag 0
 * it keeps the width of its layout.
 */
public final class ReaderDialog extends LayoutDialog {
	private final boolean fitWidth;

	public ReaderDialog(Context context, int layoutId) {
		super(context, layoutId);
		fitWidth = true;
		updateLayout();
	}

	public ReaderDialog(Context context, int layoutId, byte flag) {
		super(context, layoutId);
		fitWidth = flag != 0;
		updateLayout();
	}

	public View getDialogView() {
		return contentView;
	}

	public void updateLayout() {
		if (!fitWidth) {
			return;
		}
		int screenWidth = getContext().getResources().getDisplayMetrics().widthPixels;
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.width = screenWidth <= 480 ? (int) (screenWidth * 0.8888889F) : (int) (screenWidth * 0.875F);
		getWindow().setAttributes(lp);
	}
}
