package com.dalralio.bookstore.view;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;

import com.dalralio.R;

/**
 * The order / download confirmation dialog: title, tips, the download type choices and confirm / cancel buttons,
 * looked up by the caller in getContentView().
 */
public class OrderDialog extends Dialog {
	private final View contentView;

	public OrderDialog(Context context) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		contentView = LayoutInflater.from(context).inflate(R.layout.localshop_order_dialog, null);
		setContentView(contentView);
	}

	public View getContentView() {
		return contentView;
	}
}
