/*
 * Handles a tap on the monthly upgrade button the same way as the yearly one. After a network
 * check it refills PersonalCenter's shared builder with the month title and message, then shows a
 * confirmation dialog whose positive button sends the upgrade request and opens the waiting
 * dialog.
 */
package com.dalralio.bookstore.activity;

import android.content.DialogInterface;
import android.view.View;
import android.view.View.OnClickListener;

import com.dalralio.R;
import com.dalralio.pdfreader.MessageUtil;

class PersonalCenter$3 implements OnClickListener {
	final PersonalCenter this$0;

	PersonalCenter$3 (final PersonalCenter personalcenter) {
		this$0 = personalcenter;
	}

	@Override
	public void onClick(View v) {
		if (!MessageUtil.checkNetwork(this$0.mContext, true))
			return;
		// All builder fields are overwritten here because the yearly handler reuses this same
		// builder.
		this$0.mBuilder.setTitle(R.string.localshop_personalcenter_upgrade_month);
		this$0.mBuilder.setMessage(R.string.localshop_personalcenter_upgrade_month_message);
		this$0.mBuilder.setPositiveButton(R.string.localshop_personalcenter_confirm_upgrade, new DialogInterface.OnClickListener(){

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The network is checked again on confirm; "1" is this handler's upgrade argument,
				// where the yearly button passes "12".
				if (!MessageUtil.checkNetwork(this$0.mContext, true))
					return;
				this$0.mUpgradeAction.upgrade("1");
				this$0.mProgressDialog.show();
			}
			
		});
		this$0.mBuilder.setNegativeButton(R.string.cancel, new PersonalCenter$3$2(this));
		this$0.mBuilder.create().show();
	}
}
