/*
 * Text view used as a selection-popup button; it keeps the string resource id that
 * SelectPopupClickListener switches on.
 */
package com.dalralio.pdfreader;

import android.content.Context;
import android.widget.TextView;

final class SelectButton extends TextView {
	final int buttonId;
	final SelectPopup popup;

	SelectButton(SelectPopup p, Context context, int id) {
		super(context);
		popup = p;
		buttonId = id;
	}
}
