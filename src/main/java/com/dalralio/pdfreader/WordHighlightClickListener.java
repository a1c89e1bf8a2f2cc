package com.dalralio.pdfreader;

import android.view.View;
import android.widget.SeekBar;

import com.dalralio.R;
import com.dalralio.pdfreader.comment.CommentInfo;

/**
 * The highlight button of the comment style dialog: text marks become highlights, and the dialog shows and
 * edits the highlight tool's colour and transparency. The underline and strike-through buttons do the same
 * for their type and tool.
 */
class WordHighlightClickListener implements View.OnClickListener {
	final PdfReaderActivity activity;
	final ColorGridAdapter adapter;
	final SeekBar alphaBar;
	final int type;
	final int tool;

	WordHighlightClickListener(PdfReaderActivity activity, ColorGridAdapter adapter, SeekBar alphaBar) {
		this(activity, adapter, alphaBar, 3, R.drawable.comment_layout_control_word);
	}

	WordHighlightClickListener(PdfReaderActivity activity, ColorGridAdapter adapter, SeekBar alphaBar, int type,
			int tool) {
		this.activity = activity;
		this.adapter = adapter;
		this.alphaBar = alphaBar;
		this.type = type;
		this.tool = tool;
	}

	@Override
	public final void onClick(View v) {
		AppSettings.getSettingInstanse().storeHighLightType(type);
		PdfReaderActivity.COMMENT_SETTINGDIALOG_TYPE = tool;
		CommentInfo info = (CommentInfo) activity.commentInfors.get(Integer.valueOf(tool));
		activity.mCurrentCommentInfo = info;
		adapter.notifyDataSetChanged();
		alphaBar.setProgress((int) (info.getAlphaTemp() / 255.0F * 100.0F));
	}
}
