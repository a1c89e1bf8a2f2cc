package com.dalralio.bookmanager.folderlist;

import android.view.MotionEvent;
import android.view.View;

import com.dalralio.bookmanager.AppSettings2;

/**
 * A touch on the move tip hides it for this process and counts one more showing.
 */
final class TipTouchListener implements View.OnTouchListener {
	final BookShelfAdapter adapter;
	final int moveTime;
	final View tip;

	TipTouchListener(BookShelfAdapter adapter, int moveTime, View tip) {
		this.adapter = adapter;
		this.moveTime = moveTime;
		this.tip = tip;
	}

	@Override
	public final boolean onTouch(View v, MotionEvent event) {
		AppSettings2.moveTipShown = true;
		AppSettings2.saveMoveTime(adapter.context, moveTime + 1);
		tip.setVisibility(View.GONE);
		return true;
	}
}
