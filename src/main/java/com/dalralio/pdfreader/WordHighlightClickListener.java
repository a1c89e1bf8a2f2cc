package com.dalralio.pdfreader;

import android.view.View;
import android.widget.SeekBar;

import com.dalralio.R;
import com.dalralio.pdfreader.comment.CommentInfo;

/**
 * The highlight button of the comment style dialog: text marks become highlights, and the dialog shows and
 * edits the highlight tool's colour and transparency.
 */
final class WordHighlightClickListener implements View.OnClickListener {
	final PdfReaderActivity activity;
	final ColorGridAdapter adapter;
	final SeekBar alphaBar;

	WordHighlightClickListener(PdfReaderActivity activity, ColorGridAdapter adapter, SeekBar alphaBar) {
		this.activity = activity;
		this.adapter = adapter;
		this.alphaBar = alphaBar;
	}

	@Override
	public final void onClick(View v) {
		AppSettings.getSettingInstanse().storeHighLightType(3);
		PdfReaderActivity.COMMENT_SETTINGDIALOG_TYPE = R.drawable.comment_layout_control_word;
		CommentInfo info = (CommentInfo) activity.commentInfors.get(Integer.valueOf(R.drawable.comment_layout_control_word));
		activity.mCurrentCommentInfo = info;
		adapter.notifyDataSetChanged();
		alphaBar.setProgress((int) (info.getAlphaTemp() / 255.0F * 100.0F));
	}
}
