package com.dalralio.bookstore.activity;

import android.content.DialogInterface;

/**
 * Cancel button of the PersonalCenter$3 confirmation dialog: closes it without a request.
 */
class PersonalCenter$3$2 implements DialogInterface.OnClickListener {
	final PersonalCenter$3 this$1;

	PersonalCenter$3$2(PersonalCenter$3 outer) {
		this$1 = outer;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
