/*
 * Caches a comment-control row's ImageView; CommentControlAdapter keeps it as the row view's tag
 * for reuse.
 */
package com.dalralio.pdfreader;

import android.widget.ImageView;

final class CommentControlHolder
{

	ImageView imageView;
	final CommentControlAdapter adapter;

	CommentControlHolder(CommentControlAdapter commentcontroladapter)
	{
		super();
		adapter = commentcontroladapter;
	}
}
