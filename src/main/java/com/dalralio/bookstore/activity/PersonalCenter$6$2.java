package com.dalralio.bookstore.activity;

import android.content.DialogInterface;

/**
 * Cancel button of the PersonalCenter$6 confirmation dialog: closes it without a request.
 */
class PersonalCenter$6$2 implements DialogInterface.OnClickListener {
	final PersonalCenter$6 this$1;

	PersonalCenter$6$2(PersonalCenter$6 outer) {
		this$1 = outer;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
