/*
 * Drags the floating multi-page-turn toolbar with the finger. A down event records the raw touch
 * point in the activity. Each move adds the change since the last recorded point to the toolbar
 * position, clamps it to the screen and moves the popup. An up event clears the stored point.
 */
package com.dalralio.pdfreader;

import android.view.MotionEvent;
import android.view.View;

final class MulTurnPageTouchListener implements View.OnTouchListener {
	final PdfReaderActivity activity;

	MulTurnPageTouchListener(PdfReaderActivity activity) {
		this.activity = activity;
	}

	@Override
	public final boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			activity.mMulTurnPageDialogX = event.getRawX();
			activity.mMulTurnPageDialogY = event.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			float offsetx = 0;
			float offsety = 0;

			// Zero in both coordinates means no point is recorded, such as a move without a
			// preceding down. That move only sets the start point, so both offsets stay 0.
			if (activity.mMulTurnPageDialogX == 0
					&& activity.mMulTurnPageDialogY == 0) {
				activity.mMulTurnPageDialogX = event.getRawX();
				activity.mMulTurnPageDialogY = event.getRawY();
			}

			if (activity.mMulTurnPageDialogX != event.getRawX()) {
				offsetx = event.getRawX() - activity.mMulTurnPageDialogX;
				activity.mMulTurnPageDialogX = event.getRawX();
			}

			if (activity.mMulTurnPageDialogY != event.getRawY()) {
				offsety = event.getRawY() - activity.mMulTurnPageDialogY;
				activity.mMulTurnPageDialogY = event.getRawY();
			}

			activity.mMulTurnPagePosX += offsetx + 0.5;
			activity.mMulTurnPagePosY += offsety + 0.5;

			// keep the toolbar inside the screen
			activity.mMulTurnPagePosX = activity.mMulTurnPagePosX < 0 ? 0
					: (activity.mMulTurnPagePosX > activity.mWidth - 190 ? activity.mWidth - 190
							: activity.mMulTurnPagePosX);
			activity.mMulTurnPagePosY = activity.mMulTurnPagePosY < 0 ? 0
					: (activity.mMulTurnPagePosY > activity.mHeight - 195 ? activity.mHeight - 195
							: activity.mMulTurnPagePosY);

			// Passing -1 for width and height keeps the popup's current size and changes only its
			// position.
			activity.mMulTurnPageToolbar.update(activity.mMulTurnPagePosX,
					activity.mMulTurnPagePosY, -1, -1);
			break;
		case MotionEvent.ACTION_UP:

			// Resetting both coordinates to 0 marks that no drag is in progress for the next
			// gesture.
			activity.mMulTurnPageDialogX = 0;
			activity.mMulTurnPageDialogY = 0;
			break;
		case MotionEvent.ACTION_OUTSIDE:
			break;
		default:
			break;
		}
		// Runs for every event type. Returning false leaves the event unconsumed for other
		// handlers.
		activity.restoreMulTurnDialogTransparent();
		return false;
	}
}
