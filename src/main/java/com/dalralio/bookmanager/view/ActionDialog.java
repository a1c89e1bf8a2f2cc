/*
 * The constructor removes the window's own title bar, inflates action_dialog and keeps its views.
 * Each setter fills one of those views and makes it visible. Clicks on both buttons come to this
 * object's onClick, which passes them on to the stored DialogInterface listener with
 * BUTTON_POSITIVE or BUTTON_NEGATIVE.
 */
package com.dalralio.bookmanager.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.dalralio.R;

/**
 * The app's dialog: a title, an optional message, an optional content layout and up to two
 * buttons. A button hands the click to its listener, which closes the dialog when it is done.
 */
public class ActionDialog extends Dialog implements View.OnClickListener {
	private TextView titleView;
	private TextView messageView;
	private ViewGroup contentView;
	private Button positiveButton;
	private Button negativeButton;
	private DialogInterface.OnClickListener positiveListener;
	private DialogInterface.OnClickListener negativeListener;

	public ActionDialog(Context context) {
		super(context);
		// This must come before setContentView, because Android rejects window feature requests
		// once content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.action_dialog);
		titleView = (TextView) findViewById(R.id.action_dialog_title);
		messageView = (TextView) findViewById(R.id.action_dialog_message);
		contentView = (ViewGroup) findViewById(R.id.action_dialog_content);
		positiveButton = (Button) findViewById(R.id.action_dialog_positive);
		negativeButton = (Button) findViewById(R.id.action_dialog_negative);
		// Both buttons share this listener, and onClick tells them apart by comparing the view
		// with positiveButton.
		positiveButton.setOnClickListener(this);
		negativeButton.setOnClickListener(this);
	}

	@Override
	public void setTitle(CharSequence title) {
		// The window title feature is removed, so the title is written into the layout's own title
		// view.
		titleView.setText(title);
	}

	public void setMessage(CharSequence message) {
		messageView.setText(message);
		messageView.setVisibility(View.VISIBLE);
	}

	/**
	 * Shows the layout under the title; its views are then found through findViewById.
	 */
	public void setContentLayout(int layoutRes) {
		// Clearing first means a second call replaces the earlier layout instead of adding to it.
		contentView.removeAllViews();
		// Because attachToRoot is true, the inflated views become children of contentView, where
		// Dialog.findViewById can reach them.
		getLayoutInflater().inflate(layoutRes, contentView, true);
		contentView.setVisibility(View.VISIBLE);
	}

	public void setPositiveButton(int textRes, DialogInterface.OnClickListener listener) {
		positiveButton.setText(textRes);
		positiveButton.setVisibility(View.VISIBLE);
		// The listener is only stored here, and onClick calls it when the button is pressed.
		positiveListener = listener;
	}

	public void setNegativeButton(int textRes, DialogInterface.OnClickListener listener) {
		negativeButton.setText(textRes);
		negativeButton.setVisibility(View.VISIBLE);
		negativeListener = listener;
	}

	@Override
	public void onClick(View v) {
		if (v == positiveButton) {
			positiveListener.onClick(this, DialogInterface.BUTTON_POSITIVE);
		} else {
			negativeListener.onClick(this, DialogInterface.BUTTON_NEGATIVE);
		}
	}
}
