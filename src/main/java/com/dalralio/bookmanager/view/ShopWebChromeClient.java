/*
 * Chrome client for the shop WebView. It turns the page's JavaScript alert, confirm and prompt
 * calls into native dialogs whose buttons resolve the pending JsResult. Each progress update fills
 * BookShopView's progress bar and, while the view is connected, switches the view to the shop
 * layout.
 */
package com.dalralio.bookmanager.view;

import android.app.AlertDialog;
import android.view.View;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.dalralio.R;

final class ShopWebChromeClient extends WebChromeClient {
	final BookShopView shopView;

	ShopWebChromeClient(final BookShopView shopView) {
		super();
		this.shopView = shopView;
	}

	@Override
	public void onConsoleMessage(String message, int lineNumber, String sourceID) {
		super.onConsoleMessage(message, lineNumber, sourceID);
	}

	@Override
	public void onHideCustomView() {
		super.onHideCustomView();
	}

	/**
	 * Returning true tells the WebView this client shows the dialog. Since the dialog cannot be
	 * cancelled, OK is the only way the page's alert is released.
	 */
	@Override
	public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
		final AlertDialog.Builder Dig = new AlertDialog.Builder(shopView.activity);
		Dig.setTitle(shopView.activity.getText(R.string.dialog_tip_title));
		Dig.setMessage(message);
		Dig.setPositiveButton(android.R.string.ok, new JsConfirmOkListener(result));
		Dig.setCancelable(false);
		Dig.create();
		Dig.show();
		return true;
	}

	/**
	 * Not cancellable, so the page's confirm() always gets an answer from OK or the neutral Cancel
	 * button.
	 */
	@Override
	public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
		final AlertDialog.Builder Dig = new AlertDialog.Builder(shopView.activity);
		Dig.setTitle(shopView.activity.getText(R.string.dialog_select_title));
		Dig.setMessage(message);
		Dig.setPositiveButton(android.R.string.ok, new JsConfirmOkListener(result));
		Dig.setNeutralButton(android.R.string.cancel, new JsConfirmCancelListener(result));
		Dig.setCancelable(false);
		Dig.create();
		Dig.show();
		return true;
	}

	@Override
	public boolean onJsPrompt(WebView view, String url, String message, String defaultValue,
			final JsPromptResult result) {
		// The inflated layout shows the page's message and an input box prefilled with
		// defaultValue. PromptOkListener reads that input back.
		View promptView = shopView.inflater.inflate(R.layout.prom_dialog, null);
		TextView promptMessage = (TextView) promptView.findViewById(R.id.TextView_PROM);
		promptMessage.setText(message);
		EditText promptUserInput = (EditText) promptView.findViewById(R.id.EditText_PROM);
		promptUserInput.setText(defaultValue);

		AlertDialog.Builder Dig = new AlertDialog.Builder(shopView.activity);
		Dig.setTitle(shopView.activity.getText(R.string.dialog_input_title));
		Dig.setView(promptView);

		Dig.setPositiveButton(android.R.string.ok, new PromptOkListener(this, promptView, result));
		Dig.setNegativeButton(android.R.string.cancel, new JsConfirmCancelListener(result));

		// This dialog stays cancellable, so a back-key cancel is routed to the same cancel
		// listener as the Cancel button.
		Dig.setOnCancelListener(new JsConfirmCancelListener(result));
		Dig.create();
		Dig.show();
		return true;
	}

	/**
	 * loadError simply mirrors connected here. Every update while connected asks for the Shoping
	 * layout, and setViewState ignores the repeats once that layout is showing.
	 */
	@Override
	public void onProgressChanged(WebView view, int newProgress) {
		super.onProgressChanged(view, newProgress);
		shopView.progressBar.setProgress(newProgress);
		if (shopView.connected) {
			shopView.loadError = false;
		} else {
			shopView.loadError = true;
		}
		if (!shopView.loadError) {
			shopView.setViewState(ViewState.Shoping);
		}
	}

	@Override
	public void onReceivedTitle(WebView view, String title) {
		super.onReceivedTitle(view, title);
	}

	@Override
	public void onRequestFocus(WebView view) {
		view.requestFocus();
		super.onRequestFocus(view);
	}

	@Override
	public void onShowCustomView(View view, CustomViewCallback callback) {
		super.onShowCustomView(view, callback);
	}
}
