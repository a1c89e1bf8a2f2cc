package com.dalralio.pdfreader;

import android.view.View;
import android.widget.SeekBar;

import com.dalralio.R;
import com.dalralio.pdfreader.comment.CommentInfo;

/**
 * The underline button of the comment style dialog: text marks become underlines, and the dialog shows and
 * edits the underline tool's colour and transparency.
 */
final class UnderlineHighlightClickListener implements View.OnClickListener {
	final PdfReaderActivity activity;
	final ColorGridAdapter adapter;
	final SeekBar alphaBar;

	UnderlineHighlightClickListener(PdfReaderActivity activity, ColorGridAdapter adapter, SeekBar alphaBar) {
		this.activity = activity;
		this.adapter = adapter;
		this.alphaBar = alphaBar;
	}

	@Override
	public final void onClick(View v) {
		AppSettings.getSettingInstanse().storeHighLightType(12);
		PdfReaderActivity.COMMENT_SETTINGDIALOG_TYPE = R.drawable.comment_layout_control_underline;
		CommentInfo info = (CommentInfo) activity.commentInfors.get(Integer.valueOf(R.drawable.comment_layout_control_underline));
		activity.mCurrentCommentInfo = info;
		adapter.notifyDataSetChanged();
		alphaBar.setProgress((int) (info.getAlphaTemp() / 255.0F * 100.0F));
	}
}
