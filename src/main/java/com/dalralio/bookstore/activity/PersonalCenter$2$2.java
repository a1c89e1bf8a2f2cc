package com.dalralio.bookstore.activity;

import android.content.DialogInterface;

/**
 * Cancel button of the PersonalCenter$2 confirmation dialog: closes it without a request.
 */
class PersonalCenter$2$2 implements DialogInterface.OnClickListener {
	final PersonalCenter$2 this$1;

	PersonalCenter$2$2(PersonalCenter$2 outer) {
		this$1 = outer;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
