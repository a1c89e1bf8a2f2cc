package com.dalralio.bookmanager.folderlist;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalralio.bookmanager.preview.ObjectBindView;
import com.dalralio.bookmanager.view.BookDownloadView;

/**
 * The views of one shelf cell and the book shown in it.
 */
final class ItemHolder {
	View root;
	ObjectBindView cover;
	TextView typeLabel;
	TextView name;
	TextView folder;
	ImageView checkIcon;
	ImageView deleteButton;
	View commentMark;
	RelativeLayout clickArea;
	RelativeLayout extendsLayout;
	BookDownloadView downloadView;
	BookItem item;
}
