/*
 * Applies the style chosen in comment settings dialog 7 both to the draw view's defaults for new
 * marks and to the currently selected comment element, then redraws the page and closes the
 * dialog. Color, fill, size and alpha follow the same order. The choice is first stored in
 * mCurrentCommentInfo. Its stored index then picks a value from an activity table such as
 * mColorId, and that value is pushed to the draw view twice, once for new marks and once for the
 * current element.
 */
package com.dalralio.pdfreader;

import android.view.View;

import com.dalralio.R;
import com.dalralio.pdfreader.comment.CmtDrawView;
import com.dalralio.pdfreader.comment.CmtEle;

final class CommentStyleApplyListener implements View.OnClickListener {
	final PdfReaderActivity activity;
	/**
	 * firstView and secondView are two alternative views; which one is visible decides whether
	 * fill is turned off or on in onClick.
	 */
	final View firstView;
	final View secondView;

	CommentStyleApplyListener(PdfReaderActivity activity, View firstview,
			View secondview) {
		this.activity = activity;
		this.firstView = firstview;
		this.secondView = secondview;
	}

	@Override
	public final void onClick(View v) {
		CmtDrawView cdv = activity.mDocument.getComment().getDrawView();
		CmtEle ce = activity.mDocument.getComment().curEle();
		// Zero means no element is selected, so the highlight branch below is skipped and a null
		// ce is never dereferenced.
		int ceType = 0;
		if (ce != null) {
			ceType = ce.type();
		}
		// highlight element types
		if (ceType == 3
				|| ceType == 12
				|| ceType == 13) {
			int ht = AppSettings.getSettingInstanse().readHighLightType();
			// A selected highlight element takes the highlight type read from settings. For
			// example, a type 3 element becomes type 12 when settings return 12.
			if (ceType != ht) {
				ce.setmType(ht);
			}

		}

		// 设置记住用户选择的笔颜色
		activity.mCurrentCommentInfo.storeColor();
		cdv.colorChanged(activity.mColorId[activity.mCurrentCommentInfo
				.getColorIndex()]);
		cdv.currentLineColorChanged(activity.mColorId[activity.mCurrentCommentInfo
				.getColorIndex()]);
		// Only these two exclusive combinations change the fill flag; if both views are visible or
		// both gone, the previous fill status is kept.
		if (firstView.getVisibility() == View.VISIBLE
				&& secondView.getVisibility() == View.GONE) {

			activity.mCurrentCommentInfo.setIfFillStatus(false);

		} else if (firstView.getVisibility() == View.GONE
				&& secondView.getVisibility() == View.VISIBLE) {

			activity.mCurrentCommentInfo.setIfFillStatus(true);
		}
		activity.mCurrentCommentInfo.storeFillColor();
		cdv.fillColorChanged(activity.mFillColorId[activity.mCurrentCommentInfo
				.getmFillColorIndex()]);
		cdv.currentFillColorChanged(activity.mFillColorId[activity.mCurrentCommentInfo
				.getmFillColorIndex()]);
		// 设置笔上一次选择的笔的粗细
		activity.mCurrentCommentInfo.storeSize();
		float s = 0;
		// Line, rectangle, circle, pen and arrow tools take their width from mPenSize, and the
		// text tool takes it from mTextSize, both at the same stored index. Any other dialog type
		// leaves s at 0, which is still sent to the draw view.
		switch (PdfReaderActivity.COMMENT_SETTINGDIALOG_TYPE) {
		case R.drawable.comment_layout_control_line:
			s = (activity.mPenSize[activity.mCurrentCommentInfo.getSizeIndex()]);
			break;
		case R.drawable.comment_layout_control_rect:
			s = (activity.mPenSize[activity.mCurrentCommentInfo.getSizeIndex()]);
			break;
		case R.drawable.comment_layout_control_circle:
			s = (activity.mPenSize[activity.mCurrentCommentInfo.getSizeIndex()]);
			break;

		case R.drawable.comment_layout_control_pen:
			s = (activity.mPenSize[activity.mCurrentCommentInfo.getSizeIndex()]);
			break;
		case R.drawable.comment_layout_control_arrow:
			s = (activity.mPenSize[activity.mCurrentCommentInfo.getSizeIndex()]);
			break;
		case R.drawable.comment_layout_control_text:

			s = (activity.mTextSize[activity.mCurrentCommentInfo.getSizeIndex()]);
			break;
		default:
			break;
		}
		cdv.sizeChanged(s);
		cdv.currentEleSizeChanged(s);
		activity.mCurrentCommentInfo.storeAlpha();
		int alpha = activity.mCurrentCommentInfo.getAlpha();
		cdv.colorChangedByAlpha(alpha);
		cdv.currentLineColorChangedByAlpha(alpha);
		// Highlights receive the base color and the alpha together rather than alpha alone.
		cdv.currentHighLightColorChangedByAlpha(
				activity.mColorId[activity.mCurrentCommentInfo.getColorIndex()],
				activity.mCurrentCommentInfo.getAlpha());
		// Only after every property is set is the element updated, the page reloaded and the
		// dialog closed, so the view shows the complete new style.
		cdv.updateCurrentElement();
		activity.mDocument.reloadCurrentView();
		activity.dismissDialog(7);
	}
}
