/*
 * Handles a tap on the yearly upgrade button. After a network check it refills the owning
 * PersonalCenter's shared dialog builder with the year title and message, then shows a
 * confirmation dialog whose positive button sends the upgrade request and opens the waiting
 * dialog.
 */
package com.dalralio.bookstore.activity;

import android.content.DialogInterface;
import android.view.View;
import android.view.View.OnClickListener;

import com.dalralio.R;
import com.dalralio.pdfreader.MessageUtil;

/**
 * 1年套餐
 */
class PersonalCenter$2 implements OnClickListener {
	final PersonalCenter this$0;

	PersonalCenter$2 (PersonalCenter personalcenter) {
		this$0 = personalcenter;
	}

	@Override
	public void onClick(View v) {
		if (!MessageUtil.checkNetwork(this$0.mContext, true))
			return;
		// Title, message and both buttons are set again on every tap because the monthly handler
		// writes into the same builder.
		this$0.mBuilder.setTitle(R.string.localshop_personalcenter_upgrade_year);
		this$0.mBuilder.setMessage(R.string.localshop_personalcenter_upgrade_year_message);
		this$0.mBuilder.setPositiveButton(R.string.localshop_personalcenter_confirm_upgrade, new DialogInterface.OnClickListener(){

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The network is checked again at confirm time, since the dialog can stay open a
				// while; "12" is this handler's upgrade argument, where the monthly button passes
				// "1".
				if (!MessageUtil.checkNetwork(this$0.mContext, true))
					return;
				this$0.mUpgradeAction.upgrade("12");
				this$0.mProgressDialog.show();
			}
			
		});
		this$0.mBuilder.setNegativeButton(R.string.cancel, new PersonalCenter$2$2(this));
		this$0.mBuilder.create().show();
	}
}
