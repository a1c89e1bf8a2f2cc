/*
 * OK button handler for the JavaScript prompt dialog. It reads the text the user typed in the
 * dialog's EditText and confirms the page's prompt with it, so the page's prompt() call returns
 * that string.
 */
package com.dalralio.bookmanager.view;

import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.view.View;
import android.webkit.JsPromptResult;
import android.widget.EditText;

import com.dalralio.R;

final class PromptOkListener implements OnClickListener {
	final ShopWebChromeClient chromeClient;
	final View promptView;
	final JsPromptResult promptResult;

	PromptOkListener(final ShopWebChromeClient chromeClient, final View promptView, final JsPromptResult promptResult) {
		super();
		this.chromeClient = chromeClient;
		this.promptView = promptView;
		this.promptResult = promptResult;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		String value = ((EditText) promptView.findViewById(R.id.EditText_PROM)).getText().toString();
		promptResult.confirm(value);
	}
}
