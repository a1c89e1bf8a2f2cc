package com.dalralio.pdfreader;

import android.view.View;

import com.dalralio.pdfreader.exception.PageLoadException;

/**
 * A cell of the page-turn pad: up and left go back a page, right and down forward, the centre
 * shows or hides the menu. The pressed cell lights up and then fades again.
 */
final class MulTurnPageClickListener implements View.OnClickListener {
	final MulTurnPageAdapter adapter;
	final int position;

	MulTurnPageClickListener(MulTurnPageAdapter adapter, int position) {
		this.adapter = adapter;
		this.position = position;
	}

	@Override
	public final void onClick(View v) {
		PdfReaderActivity activity = adapter.activity;
		activity.mMulButtonDefaultAlaph = 255;
		activity.updateMulTurnPageButtonByPosition(255, position);
		activity.updateMulButtonMessage(position);
		if (position == 4) {
			activity.mTabLogic.toggleTabs();
			return;
		}
		activity.closeComment();
		try {
			activity.mDocument.gotoPage(position == 1 || position == 3 ? -1 : 1, true);
		} catch (PageLoadException e) {
			e.printStackTrace();
		}
	}
}
