/*
 * Links the shop WebView's browser events to the owning WebShopView. JavaScript alert, confirm and
 * prompt calls are shown as native dialogs on the shop's activity, and each handler returns true,
 * so the JsResult is settled by the listener attached to the dialog. Alert and confirm dialogs are
 * not cancelable and end only through their buttons. The prompt also settles its result on cancel.
 * Page progress drives the shop's progress bar and its switch to the shopping state.
 */
package com.dalralio.bookmanager.view;

import android.view.View;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.dalralio.R;

final class WebShopChromeClient extends WebChromeClient {
    final WebShopView shop;

    WebShopChromeClient(WebShopView webShop) {
        super();

        shop = webShop;
    }

    public final void onConsoleMessage(String message, int lineNumber, String sourceID) {
        super.onConsoleMessage(message, lineNumber, sourceID);
        String msg = WebShopView.TAG;
        msg = (new StringBuilder()).append("message=").append(message).append("|lineNumber=").append(lineNumber).append("|sourceID=").append(sourceID).toString();
    }

    public final void onHideCustomView() {
        super.onHideCustomView();
    }

    /**
     * Returning true marks the alert as handled here, and its result is confirmed only by the
     * listener on the positive button.
     */
    public final boolean onJsAlert(WebView webview, String url, String s1, JsResult jsResult) {
        android.app.AlertDialog.Builder alertDialog = new android.app.AlertDialog.Builder(shop.activity);
        alertDialog.setTitle(shop.activity.getText(R.string.dialog_tip_title));
        alertDialog.setMessage(s1);
        alertDialog.setPositiveButton(0x104000a, new JsConfirmOkListener(jsResult));
        alertDialog.setCancelable(false);
        alertDialog.create();
        alertDialog.show();
        return true;
    }

    /**
     * Unlike the alert, a neutral button with a cancel listener lets the page receive a negative
     * answer.
     */
    public final boolean onJsConfirm(WebView webview, String url, String s1, JsResult jsResult) {
        android.app.AlertDialog.Builder alertDialog = new android.app.AlertDialog.Builder(shop.activity);
        alertDialog.setTitle(shop.activity.getText(R.string.dialog_select_title));
        alertDialog.setMessage(s1);
        alertDialog.setPositiveButton(0x104000a, new JsConfirmOkListener(jsResult));
        alertDialog.setNeutralButton(0x1040000, new JsConfirmCancelListener(jsResult));
        alertDialog.setCancelable(false);
        alertDialog.create();
        alertDialog.show();
        return true;
    }

    /**
     * The text comes from the inflated prom_dialog layout. The cancel listener is set on the
     * negative button and also for cancelling the dialog, so the prompt result is settled however
     * the dialog closes.
     */
    public final boolean onJsPrompt(WebView webview, String url, String message, String defaultValue, JsPromptResult jsresult) {
        View promDialog = shop.inflater.inflate(R.layout.prom_dialog, null);
        TextView textView = (TextView)promDialog.findViewById(R.id.TextView_PROM);
        textView.setText(message);
        EditText editText = (EditText)promDialog.findViewById(R.id.EditText_PROM);
        editText.setText(defaultValue);
        android.app.AlertDialog.Builder alertDialog = new android.app.AlertDialog.Builder(shop.activity);
        alertDialog.setTitle(shop.activity.getText(R.string.dialog_input_title));
        alertDialog.setView(promDialog);
        alertDialog.setPositiveButton(android.R.string.ok, new PromptDialogListener(this, promDialog, jsresult));
        alertDialog.setNegativeButton(android.R.string.cancel, new JsConfirmCancelListener(jsresult));
        alertDialog.setOnCancelListener(new JsConfirmCancelListener(jsresult));
        alertDialog.create();
        alertDialog.show();
        return true;
    }

    /**
     * Each progress step copies the negation of the shop's connected flag into loadError and,
     * while connected, requests Shoping. setState returns early when the state is unchanged, so
     * repeated calls during one load add nothing.
     */
    public final void onProgressChanged(WebView webview, int progress) {
        super.onProgressChanged(webview, progress);
        String info = WebShopView.TAG;
        info = (new StringBuilder()).append("mShopWeb newProgress=").append(progress).toString();
        shop.progressBar.setProgress(progress);
        if(shop.connected)
            shop.loadError = false;
        else
            shop.loadError = true;

        if(!shop.loadError)
            shop.setState(ViewState.Shoping);
    }

    public final void onReceivedTitle(WebView webView, String title) {
        super.onReceivedTitle(webView, title);
    }

    public final void onRequestFocus(WebView webview) {
        String msg = WebShopView.TAG;
        webview.requestFocus();
        super.onRequestFocus(webview);
    }

    public final void onShowCustomView(View view, android.webkit.WebChromeClient.CustomViewCallback customviewcallback) {
        super.onShowCustomView(view, customviewcallback);
    }
}
