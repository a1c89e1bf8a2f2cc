package com.dalralio.bookmanager.preview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * The image view a cover is bound to by CoverLoader.loadIcon.
 */
public class ObjectBindView extends ImageView {
	public ObjectBindView(Context context) {
		super(context);
	}

	public ObjectBindView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
