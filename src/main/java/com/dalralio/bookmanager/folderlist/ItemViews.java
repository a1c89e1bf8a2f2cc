package com.dalralio.bookmanager.folderlist;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalralio.bookmanager.preview.ObjectBindView;
import com.dalralio.bookmanager.view.MarqueeTextView;

/**
 * The views of one file manager cell and the item shown in it.
 */
final class ItemViews {
	View itemView;
	ObjectBindView coverView;
	ImageView intoFolderView;
	MarqueeTextView nameView;
	TextView typeView;
	TextView sizeView;
	View imageLayout;
	BookItem book;
}
