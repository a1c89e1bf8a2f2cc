/*
 * Handles the OK button of the prompt dialog that WebShopChromeClient.onJsPrompt builds. It
 * answers the page's JavaScript prompt with the text typed into the dialog.
 */
package com.dalralio.bookmanager.view;

import android.content.DialogInterface;
import android.view.View;
import android.webkit.JsPromptResult;
import android.widget.EditText;

import com.dalralio.R;

final class PromptDialogListener implements android.content.DialogInterface.OnClickListener {
    final WebShopChromeClient owner;
    final View promptView;
    final JsPromptResult result;

    PromptDialogListener(WebShopChromeClient owner, View view, JsPromptResult jsPromptResult) {
        super();

        this.owner = owner;
        promptView = view;
        result = jsPromptResult;
    }

    public final void onClick(DialogInterface dialog, int which) {
        // The field is looked up in the view inflated by onJsPrompt, so the text read is what the
        // user typed there.
        EditText editText = (EditText)promptView.findViewById(R.id.EditText_PROM);
        String editTextStr = editText.getText().toString();
        result.confirm(editTextStr);
    }
}
