/*
 * Turns touch gestures on the reading view into actions on the shared PdfReaderController. Double
 * tap toggles zoom, fling and scroll move or flip pages, and a left-edge vertical drag sets
 * brightness. Long press shows a menu, and single tap hits comments. State lives on the
 * controller, its viewManager and the AppSettings singleton. Scroll and fling judge direction by
 * steepness |dy/dx| against 1, and flipState locks the scroll axis once an edge is first reached.
 */
package com.dalralio.pdfreader;

import android.graphics.RectF;
import android.os.Build;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.dalralio.R;
import com.dalralio.pdfreader.comment.Comment;
import com.dalralio.pdfreader.exception.PageLoadException;

final class PageGestureListener extends GestureDetector.SimpleOnGestureListener {
	final PdfReaderController reader;

	PageGestureListener(PdfReaderController controller) {
		super();
		this.reader = controller;
	}

	/**
	 * Adds distanceY/600 to the stored brightness, clamps it to 0..1 and applies it to the window,
	 * never below 0.06 on screen; e.g. 0.5 with distanceY 60 gives 0.6, shown as 60. Skipped when
	 * system brightness is on; returns true on every path so the scroll is consumed.
	 */
	private boolean adjustBrightness(float distanceY) {
		// Non system brightness
		if (!AppSettings.getSettingInstanse().isSystemBrig()) {
			try {
				reader.handler.removeMessages(1);
				WindowManager.LayoutParams lp = reader.activity.getWindow().getAttributes();
				float brightness = AppSettings.BRIGHTNESS + (distanceY / 600);
				if (brightness > 1.0F)
					brightness = 1.0F;
				else if (brightness < 0.0F)
					brightness = 0.0F;

				if(brightness <= 0.06f) {
					lp.screenBrightness = 0.06f;
				} else {
					lp.screenBrightness = brightness;
				}
				AppSettings.BRIGHTNESS = brightness;
				reader.activity.getWindow().setAttributes(lp);

				// show light message
				reader.lightValueText.setText(String.valueOf((int) (brightness * 100)));
				reader.lightPopup.showAtLocation((View) reader.rootView
						.findViewById(R.id.LayoutLight), Gravity.CENTER, 0, 0);
				reader.brightnessBar.setProgress((int) (brightness * 100));
				return true;
			} catch (Exception e) {
				return true;
			}
		}
		return true;
	}

	/**
	 * Changes page only when the view already sits at the edge in the fling direction. A faster X
	 * velocity with slop below 1 is horizontal, a faster Y velocity with slop 1 or more is
	 * vertical; positive velocity asks for page -1, otherwise +1. Returns true only when gotoPage
	 * does not throw.
	 */
	private boolean flipPage(float velocityX, float velocityY, float slop) {
		boolean requestRefresh = false;

		int offsetX = (int) reader.viewManager.getOffsetX();
		int offsetY = (int) reader.viewManager.getOffsetY();
		int newPageCntl = 0;

		int viewWidth = reader.viewManager.targetWidth;
		int viewHeight = reader.viewManager.targetHeight;

		boolean canScrollBack = false;
		boolean canScrollForward = false;

		PdfView _view = reader.viewManager.getCurrentView();
		if (_view == null)
			return requestRefresh;

		int bmpWidth = _view.getWidth();
		int bmpHeight = _view.getHeight();

		if ((Math.abs(velocityX) > Math.abs(velocityY)) && (slop < 1)) {
			// Example: velocityX 800 at offsetX 0 leaves both flags false, so gotoPage(-1) runs;
			// at offsetX 100 canScrollBack is true and the page stays. The 2-pixel margin counts
			// near-edge offsets as the edge.
			canScrollBack = velocityX > 0 && (offsetX - 2 > 0);
			newPageCntl = velocityX > 0 ? -1 : 1;
			canScrollForward = velocityX <= 0
					&& (offsetX < bmpWidth - viewWidth - 2);
		} else if ((Math.abs(velocityX) < Math.abs(velocityY))
				&& (slop >= 1)) {
			canScrollBack = velocityY > 0 && (offsetY - 2 > 0);
			newPageCntl = velocityY > 0 ? -1 : 1;
			canScrollForward = velocityY <= 0
					&& (offsetY < bmpHeight - viewHeight - 2);
		}

		// only change the page when the view can't scroll any further
		if (!canScrollBack && !canScrollForward) {
			try {
				reader.viewManager.gotoPage(newPageCntl, true);
				requestRefresh = true;
			} catch (PageLoadException e) {
			}
		}
		return requestRefresh;
	}

	@Override
	public boolean onDown(MotionEvent e) {
		super.onDown(e);
		return true;
	}

	@Override
	public boolean onDoubleTapEvent(MotionEvent e) {
		// no double tap zoom in pair page display model
		if (AppSettings.getSettingInstanse().getmPageDisplayModel() == 1) {
			return false;
		}

		if (reader.viewManager.inPairModel) {
			return true;
		}

		if (reader.viewManager.pendingReload || !reader.viewManager.pageLoaded) {
			return true;
		}

		PdfPage curPage = reader.viewManager.getCurrentPage();
		if (curPage != null && curPage.mPageState == PageState.PAGE_OK) {
			PdfView curView = reader.viewManager.getCurrentView();
			if (curView != null) {
				if (curView.viewState == ViewStatus.VIEW_OK) {
					if (AppSettings.getSettingInstanse().getmPageDisplayModel() != 0) {
						return true;
					}
					// lastTapTime is set only after the guards below pass, so this drops a double
					// tap within 500 ms of the last one that zoomed.
					if ((e.getEventTime() - reader.lastTapTime) < 500) {
						return true;
					}
					if (e.getX() <= 30) {
						return true;
					}
					// On one device model, a landscape target size disables double-tap zoom.
					if (Build.MODEL.equals("SmartQR10")) {
						if (reader.viewManager.targetWidth > reader.viewManager.targetHeight) {
							return true;
						}
					}
					
					if (TextSelectAction.getInstanse().isSelectCursorShown())
						TextSelectAction.getInstanse().clearTextSelect();

					if (reader.isZoomLocked) {
						reader.resetUserActionTime();
						return true;
					}
					reader.resetUserActionTime();
					reader.cancelResetTask();
					reader.lastTapTime = e.getEventTime();
					reader.lastTapX = e.getX();
					reader.lastTapY = e.getY();
					reader.tapViewX = reader.viewManager.getCurrentView().getWidth();
					reader.tapViewY = reader.viewManager.getCurrentView().getHeight();
					reader.savedOffsetX = reader.viewManager.getOffsetX();
					reader.savedOffsetY = reader.viewManager.getOffsetY();

					float tempOldZoom = 1.0f;
					// Current zoom is view size over target size, by width when the display mode
					// status is -2 and by height otherwise.
					if (AppSettings.getSettingInstanse().getDisplayModeStatus() == -2.0F) {
						tempOldZoom = reader.tapViewX
								/ reader.viewManager.targetWidth;
					} else {
						tempOldZoom = reader.tapViewY
								/ reader.viewManager.targetHeight;
					}
					// toggle between zoom 1 and zoom 3
					float zoom = 0.0f;
					{
						// zoom is a delta: a level nearer 1 goes to 3, nearer 3 back to 1.
						// Example: old 1.0 gives distance0 2 and distance1 0, so +2 and 3; old 2.8
						// gives 0.2 and 1.8, so -1.8 and 1.0; a tie at 2 goes to 3.
						float distance0 = Math.abs(3.0f - tempOldZoom);
						float distance1 = Math.abs(tempOldZoom - 1.0f);
						if (distance1 > distance0) {
							zoom = -distance1;
						} else {
							zoom = distance0;
						}
					}

					reader.viewManager.setZoom(tempOldZoom + zoom);

					if (reader.applyZoom(zoom)) {
						reader.isZoooming = true;
					}

					if (reader.isZoooming) {
						reader.viewManager.inPairModel = reader.isZoooming;
						reader.isZoooming = false;
						reader.updateView();
						reader.refreshView();
					}
				}
			}
		}
		return true;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		// When highlight cursor show, ignore flip page
		if ((reader.brightnessBar != null) && TextSelectAction.getInstanse().isSelectCursorShown()) {
			return true;
		}
		
		if (e1 == null || e2 == null) {
			return false;
		}
		
		float x1 = e1.getX();
		float y1 = e1.getY();

		float x2 = e2.getX();
		float y2 = e2.getY();
		float slop2 = Math.abs((y2 - y1) / (x2 - x1));

		if (!AppSettings.getSettingInstanse().isFlipPageStatus()) {
			if (flipPage(velocityX, velocityY, slop2)) {
				return true;
			}
		}

		if (reader.viewManager.getCurrentView() != null) {
			if (AppSettings.getSettingInstanse().getFlipDirection() == AppSettings.FLIP_DIRECTION_LAND) {
				float offsetX1 = reader.viewManager.getOffsetX();
				float floatWidth1 = (float) reader.viewManager.getCurrentView()
						.getWidth();

				int width = 0;
				PdfPage currPage = reader.viewManager.loadCurrentPage();
				if (currPage == null) {
					return true;
				}
				if (reader.viewManager.inPairModel) {
					width = (int) (currPage.mMediabox[2] - currPage.mMediabox[0]);
					width = (int) (reader.viewManager.scale * width);
				} else {
					width = (int) floatWidth1;
				}

				// Right-edge limit: width 2000 and targetWidth 800 give 1198, so offsetX above
				// 1198 is at the right edge. In pair mode width is the mediabox width times scale.
				float f = (float) (width - reader.viewManager.targetWidth - 2);
				if (offsetX1 < 2) {
					if ((velocityX < 0.0F) || (slop2 > 1)) {
						reader.flingScreen(velocityX, velocityY);
					} else {
						// fly back
						reader.resetView();
					}
				} else if (offsetX1 > f) {
					if ((velocityX > 0.0F) || (slop2 > 1)) {
						reader.flingScreen(velocityX, velocityY);
					} else {
						// fly back
						reader.resetView();
					}
				} else {
					reader.flingScreen(velocityX, velocityY);
				}
			} else {
				float offsetY1 = reader.viewManager.getOffsetY();
				float floatHeight1 = (float) reader.viewManager.getCurrentView()
						.getHeight();
				int height = 0;
				PdfPage currPage = reader.viewManager.loadCurrentPage();
				if (currPage == null) {
					return true;
				}
				if (reader.viewManager.inPairModel) {
					height = (int) (currPage.mMediabox[3] - currPage.mMediabox[1]);
					height = (int) (reader.viewManager.scale * height);
				} else {
					height = (int) floatHeight1;
				}

				float f = (float) (height - reader.viewManager.targetHeight - 2);

				// Vertical mirrors horizontal, except that here a shallow fling (slop below 1) is
				// the one that always moves.
				if (offsetY1 < 2) {
					if ((velocityY < 0.0F) || (slop2 < 1)) {
						reader.flingScreen(velocityX, velocityY);
					} else {
						// fly back
						reader.resetView();
					}
				} else if (offsetY1 > f) {
					if ((velocityY > 0.0F) || (slop2 < 1)) {
						reader.flingScreen(velocityX, velocityY);
					} else {
						// fly back
						reader.resetView();
					}
				} else {
					reader.flingScreen(velocityX, velocityY);
				}
			}
		}

		return true;
	}

	@Override
	public void onLongPress(MotionEvent e) {
		if (AppSettings.getSettingInstanse().getmPageDisplayModel() == 1) {
			return;
		}

		if (reader.isTextSelecting) {
			TextSelectAction.getInstanse().onLongTouched((int) e.getX(),
					(int) e.getY());
		}

		if (!Build.MODEL.equalsIgnoreCase("SmartQT10")
				&& !Build.MODEL.equalsIgnoreCase("SmartQ G7")) {
			if (!AppSettings.getSettingInstanse().isFlipPageStatus()) {
				float posX = e.getX();
				float posY = e.getY();
				float viewWidth = reader.viewManager.targetWidth;
				float viewHeight = reader.viewManager.targetHeight;
				// only a long press in the middle of the view shows the menu
				if (posX >= viewWidth / 6 && posX <= 5 * (viewWidth / 6)
						&& posY >= viewHeight / 6
						&& posY <= 5 * (viewHeight / 6)) {
					reader.showLongPressMenu();
				}
			}
		}
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		if (reader.document == null || 
			e1 == null || e2 == null) {
			return true;
		}

		float x1 = e1.getX();
		float y1 = e1.getY();
		float x2 = e2.getX();
		float y2 = e2.getY();

		// adjust light
		if (x1 <= 50 && x2 <= 50 && Math.abs(y2 - y1) > 20) {
			return adjustBrightness(distanceY);
		}

		Comment _c = reader.viewManager.getComment();
		boolean bProcessed = false;

		if (_c != null) {
			// When the comment layer handles the move for a commentIndex other than -1, only the
			// view is reloaded.
			if (reader.commentIndex != -1) {
				bProcessed = _c.onScroll(reader.commentIndex, distanceX,
						distanceY);
			}

		}

		if (bProcessed) {
			reader.viewManager.reloadCurrentView();
			return true;
		}

		int flipDir = AppSettings.FLIP_DIRECTION_LAND;

		float slop = Math.abs((y2 - y1) / (x2 - x1));
		int width = reader.viewManager.targetWidth;
		int height = reader.viewManager.targetHeight;
		int offsetX = (int) (reader.viewManager.getOffsetX() + distanceX);
		int offsetY = (int) (reader.viewManager.getOffsetY() + distanceY);
		boolean isPairModel = reader.viewManager.inPairModel;
		int widthMax = 0;
		int heightMax = 0;
		boolean isTextSelect = true;
		boolean isSinglePage = AppSettings.getSettingInstanse().getmPageDisplayModel() == 0;

		// widthMax and heightMax bound the content: the target size outside single-page model, the
		// view size in single page, or the mediabox times scale in pair mode.
		if (!isSinglePage) {
			heightMax = height;
			widthMax = width;
		} else {
			int viewWidth, viewHeight;
			if (!isPairModel) {
				if (reader.viewManager.getCurrentView() == null) {
					return true;
				}
				viewWidth = reader.viewManager.getCurrentView().getWidth();
				viewHeight = reader.viewManager.getCurrentView().getHeight();

				// handle TextSelect touch
				TextSelectAction textSelectAction = TextSelectAction
						.getInstanse();

				int cursorType = -1;
				boolean isCursorShowing = textSelectAction
						.isSelectCursorShown();
				// A grabbed selection cursor follows e2 and ends the scroll; a shown selection
				// with no grabbed cursor lets the page move but blocks scroll flipping through
				// isTextSelect.
				if (isCursorShowing) {
					CursorType currentCursor = textSelectAction
							.getCurrentCursor();
					textSelectAction.hideSelectPopwindow();

					if (currentCursor != CursorType.None) {
						textSelectAction.onTouchEventXY(e2);
						cursorType = 1;
					} else {
						cursorType = 0;
					}
				}

				if (cursorType > 0) {
					return true;
				}

				if (cursorType == 0) {
					isTextSelect = false;
				}

			} else {
				PdfPage currPage = reader.viewManager.loadCurrentPage();
				if (currPage == null) {
					return true;
				}

				viewWidth = (int) (currPage.mMediabox[2] - currPage.mMediabox[0]);
				viewHeight = (int) (currPage.mMediabox[3] - currPage.mMediabox[1]);
				viewWidth = (int) (viewWidth * reader.viewManager.scale);
				viewHeight = (int) (viewHeight * reader.viewManager.scale);
			}
			widthMax = viewWidth;
			heightMax = viewHeight;
		}

		boolean isflipPageStatus = AppSettings.getSettingInstanse()
				.isFlipPageStatus();

		// An edge is hit on the dominant axis when the post-scroll offset is 0 or below or passes
		// max minus view size; e.g. width 800, widthMax 1600 and offsetX 850 give 1650 > 1600.
		boolean bHorFlip = (slop < 1)
				&& ((offsetX <= 0) || (width + offsetX > widthMax));
		boolean bVerFlip = (slop >= 1)
				&& ((offsetY <= 0) || (height + offsetY > heightMax));

		if (bHorFlip)
			flipDir = AppSettings.FLIP_DIRECTION_LAND;
		else if (bVerFlip)
			flipDir = AppSettings.FLIP_DIRECTION_PORT;

		// Once flipState is LAND a vertical edge scroll is dropped entirely, and once PORT a
		// horizontal one is; from NONE the first edge hit records its axis in both the settings
		// and flipState.
		if (!((reader.flipState == AppSettings.FLIP_DIRECTION_LAND && bVerFlip) || (reader.flipState == AppSettings.FLIP_DIRECTION_PORT && bHorFlip))) {
			if ((reader.flipState == AppSettings.FLIP_DIRECTION_NONE)
					&& (bHorFlip || bVerFlip)) {
				AppSettings.getSettingInstanse().setFlipDirection(flipDir);
				reader.flipState = flipDir;
			}

			// Scroll flipping needs no blocking selection, the setting on, and either a
			// non-single-page model or an edge hit; otherwise the content moves, in whole pixels
			// for a single view or as floats in pair mode.
			if (isTextSelect && isflipPageStatus
					&& (!isSinglePage || bHorFlip || bVerFlip)) {
				reader.flipPageByScroll(offsetX, offsetY,
						widthMax, heightMax);
			} else if (!isPairModel) {
				reader.moveScreen((int) distanceX, (int) distanceY);
			} else {
				reader.movePairPage(distanceX, distanceY);
			}
		}
		return true;
	}

	@Override
	public void onShowPress(MotionEvent e) {

	}

	@Override
	public boolean onSingleTapConfirmed(MotionEvent e) {
		int x = (int) e.getX();
		int y = (int) e.getY();

		Comment _c = reader.viewManager.getComment();
		if (_c != null && AppSettings.getSettingInstanse().getmPageDisplayModel() == 0) {
			// check is showing pop windows or not.
			if (TextSelectAction.getInstanse().isSelectPopShown()) {
				TextSelectAction.getInstanse().clearTextSelect();
				return true;
			}

			RectF wrap = new RectF();
			int ret = _c.onTouch(x, y, wrap);
			if (ret != -1) {
				reader.viewManager.reloadCurrentView();

				if (ret != 5)
					reader.setCommentRect(wrap);

				return true;
			}
		}
		reader.wallpaperChangePageOffset(x, y);
		return true;
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return true;
	}
}
