/*
 * Handles a tap on a comment tool icon. It first clears the text selection, deselects any selected
 * comment on the current comment page and reloads the view, then switches on the drawable id read
 * from the icon's tag. Drawing tools put the tab logic in mode 4 and, when a comment object
 * exists, set the draw view's pen type. They then copy color, fill color, size and alpha from the
 * tool's CommentInfo, using the activity's mColorId, mFillColorId, mPenSize and mTextSize tables.
 * The word, deleteline and underline tools also store their type in AppSettings. Every tap ends by
 * telling mCommentListAdapter to redraw.
 */
package com.dalralio.pdfreader;

import android.view.View;
import android.widget.Toast;

import com.dalralio.R;
import com.dalralio.pdfreader.comment.CmtDrawView;
import com.dalralio.pdfreader.comment.CommentInfo;

final class CommentControlClickListener implements
		android.view.View.OnClickListener {
	final PdfReaderActivity activity;

	CommentControlClickListener(PdfReaderActivity pdfreaderactivity)
	{
		super();
		activity = pdfreaderactivity;
	}

	public final void onClick(View view)
	{
		int drawId;
		activity.mReaderView.clearSelection();
		if (activity.mComment != null	&& activity.mComment.getCurCmtPage() != null)
		{
			activity.mComment.getCurCmtPage().unSelectComment();
			activity.mDocument.reloadCurrentView();
		}
		drawId = ((Integer) view.getTag()).intValue();
		// commentInfors is keyed by drawable id. The arrow, circle, rect, line, pen and text cases
		// dereference the entry, so those ids need one; the other cases never touch it.
		final CommentInfo commentinfo = (CommentInfo) activity.commentInfors.get(drawId);

		switch (drawId)
		{
		case R.drawable.comment_layout_control_arrow:
			activity.mTabLogic.setMode(4);
			if (activity.mComment != null)
			{
				CmtDrawView cmtdrawview7 = activity.mComment.getDrawView();
				cmtdrawview7.penChanged(10);
				// CommentInfo holds indexes, not values: getColorIndex picks from mColorId and
				// getSizeIndex from mPenSize, so each index must lie within its table.
				cmtdrawview7.colorChanged(activity.mColorId[commentinfo.getColorIndex()]);
				cmtdrawview7.sizeChanged(activity.mPenSize[commentinfo.getSizeIndex()]);
				cmtdrawview7.colorChangedByAlpha(commentinfo.getAlpha());
			}
			break;

		case R.drawable.comment_layout_control_circle:
			activity.mTabLogic.setMode(4);
			if (activity.mComment != null)
			{
				CmtDrawView cmtdrawview6 = activity.mComment.getDrawView();
				cmtdrawview6.penChanged(5);
				cmtdrawview6.fillColorChanged(activity.mFillColorId[commentinfo.getmFillColorIndex()]);
				cmtdrawview6.colorChanged(activity.mColorId[commentinfo.getColorIndex()]);
				cmtdrawview6.sizeChanged(activity.mPenSize[commentinfo.getSizeIndex()]);
				cmtdrawview6.colorChangedByAlpha(commentinfo.getAlpha());
			}
			break;

		case R.drawable.comment_layout_control_rect:
			activity.mTabLogic.setMode(4);
			if (activity.mComment != null)
			{
					CmtDrawView cmtdrawview5 = activity.mComment.getDrawView();
					cmtdrawview5.penChanged(4);
					cmtdrawview5.fillColorChanged(activity.mFillColorId[commentinfo.getmFillColorIndex()]);
					cmtdrawview5.colorChanged(activity.mColorId[commentinfo.getColorIndex()]);
					cmtdrawview5.sizeChanged(activity.mPenSize[commentinfo.getSizeIndex()]);
					cmtdrawview5.colorChangedByAlpha(commentinfo.getAlpha());
			}
			break;

		case R.drawable.comment_layout_control_line:
			activity.mTabLogic.setMode(4);
			if (activity.mComment != null)
			{
				CmtDrawView cmtdrawview4 = activity.mComment.getDrawView();
				cmtdrawview4.penChanged(2);
				cmtdrawview4.colorChanged(activity.mColorId[commentinfo.getColorIndex()]);
				cmtdrawview4.sizeChanged(activity.mPenSize[commentinfo.getSizeIndex()]);
				cmtdrawview4.colorChangedByAlpha(commentinfo.getAlpha());
			}
			break;

		case R.drawable.comment_layout_control_pen:
			// 8 is View.GONE and 0 is View.VISIBLE, so the tool index is hidden and the pen's own
			// control layout is shown in its place.
			activity.mCmtControlLayoutIndexView.setVisibility(8);
			activity.mCmtPenControlLayoutView.setVisibility(0);
			activity.mTabLogic.setMode(4);
			if (activity.mComment != null)
			{
				CmtDrawView cmtdrawview3 = activity.mComment.getDrawView();
				cmtdrawview3.penChanged(11);
				cmtdrawview3.colorChanged(activity.mColorId[commentinfo.getColorIndex()]);
				cmtdrawview3.sizeChanged(activity.mPenSize[commentinfo.getSizeIndex()]);
				cmtdrawview3.colorChangedByAlpha(commentinfo.getAlpha());
			}
			activity.updateLineControlViews();
			break;

		case R.drawable.comment_layout_control_cmt:
			activity.mTabLogic.setMode(4);
			if (activity.mComment != null)
				activity.mComment.getDrawView().penChanged(6);
			break;

		case R.drawable.comment_layout_control_word:
			Toast.makeText(activity, R.string.annot_highlight_tips,
					Toast.LENGTH_SHORT).show();
			activity.mTabLogic.setMode(4);
			if (activity.mComment != null)
				activity.mComment.getDrawView().penChanged(3);
			// Storing 3 here, and 13 and 12 in the next two cases, is what makes
			// CommentControlAdapter show this icon in its first slot.
			AppSettings.getSettingInstanse().storeHighLightType(3);
			break;

		case R.drawable.comment_layout_control_deleteline:
			activity.mTabLogic.setMode(4);
			if (activity.mComment != null)
				activity.mComment.getDrawView().penChanged(13);
			AppSettings.getSettingInstanse().storeHighLightType(13);
			break;
		case R.drawable.comment_layout_control_underline:
			activity.mTabLogic.setMode(4);
			if (activity.mComment != null)
				activity.mComment.getDrawView().penChanged(12);
			AppSettings.getSettingInstanse().storeHighLightType(12);
			break;

		case R.drawable.comment_layout_control_text:
			activity.mTabLogic.setMode(4);
			if (activity.mComment != null)
			{
				CmtDrawView cmtdrawview = activity.mComment.getDrawView();
				cmtdrawview.penChanged(1);
				cmtdrawview.colorChanged(activity.mColorId[commentinfo.getColorIndex()]);
				// Text takes its size from mTextSize rather than mPenSize and sets no alpha.
				cmtdrawview.sizeChanged(activity.mTextSize[commentinfo.getSizeIndex()]);
			}
			Toast.makeText(activity, R.string.click_toadd_text_hint, Toast.LENGTH_SHORT).show();
			break;
		case R.drawable.comment_layout_control_remove:
			// Remove changes no mode or pen; it only opens dialog 8, the same dialog that position
			// 6 of the comment popup opens.
			activity.showDialog(8);
			break;
		}
		activity.mCommentListAdapter.notifyDataSetChanged();
	}
}
