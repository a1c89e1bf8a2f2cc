package com.dalralio.pdfreader;

import android.view.View;
import android.widget.SeekBar;

import com.dalralio.R;
import com.dalralio.pdfreader.comment.CommentInfo;

/**
 * The strike-through button of the comment style dialog: text marks become strike-throughs, and the dialog shows and
 * edits the strike-through tool's colour and transparency.
 */
final class DeleteLineHighlightClickListener implements View.OnClickListener {
	final PdfReaderActivity activity;
	final ColorGridAdapter adapter;
	final SeekBar alphaBar;

	DeleteLineHighlightClickListener(PdfReaderActivity activity, ColorGridAdapter adapter, SeekBar alphaBar) {
		this.activity = activity;
		this.adapter = adapter;
		this.alphaBar = alphaBar;
	}

	@Override
	public final void onClick(View v) {
		AppSettings.getSettingInstanse().storeHighLightType(13);
		PdfReaderActivity.COMMENT_SETTINGDIALOG_TYPE = R.drawable.comment_layout_control_deleteline;
		CommentInfo info = (CommentInfo) activity.commentInfors.get(Integer.valueOf(R.drawable.comment_layout_control_deleteline));
		activity.mCurrentCommentInfo = info;
		adapter.notifyDataSetChanged();
		alphaBar.setProgress((int) (info.getAlphaTemp() / 255.0F * 100.0F));
	}
}
