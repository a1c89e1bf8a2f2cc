package com.dalralio.bookstore.activity;

import android.content.DialogInterface;
import android.view.View;
import android.view.View.OnClickListener;

import com.dalralio.R;
import com.dalralio.pdfreader.MessageUtil;

/**
 * Find password dialog, with the same confirmation flow as PersonalCenter$2. Confirm calls
 * mGetLostPasswdAction.execute with no input, and the reply reaches setData under the lost
 * password action.
 */
class PersonalCenter$6 implements OnClickListener {
	final PersonalCenter this$0;

	PersonalCenter$6 (final PersonalCenter personalcenter) {
		this$0 = personalcenter;
	}

	@Override
	public void onClick(View v) {
		if (!MessageUtil.checkNetwork(this$0.mContext, true))
			return;
		this$0.mBuilder.setTitle(R.string.localshop_personalcenter_title_find_password);
		this$0.mBuilder.setMessage(R.string.localshop_personalcenter_find_password_message);
		this$0.mBuilder.setPositiveButton(R.string.localshop_personalcenter_confirm_find_password, new DialogInterface.OnClickListener(){

			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (!MessageUtil.checkNetwork(this$0.mContext, true))
					return;
				this$0.mGetLostPasswdAction.execute();
				this$0.mProgressDialog.show();
			}
			
		});
		this$0.mBuilder.setNegativeButton(R.string.cancel, new PersonalCenter$6$2(this));
		this$0.mBuilder.create().show();
	}
}
