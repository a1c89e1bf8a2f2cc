/*
 * On a tap, if the network check passes, fills the personal center's shared dialog builder with a
 * find-password confirmation and shows it; confirming runs the center's lost-password action and
 * shows its progress dialog, while cancel only closes the dialog.
 */
package com.dalralio.bookstore.activity;

import android.content.DialogInterface;
import android.view.View;
import android.view.View.OnClickListener;

import com.dalralio.R;
import com.dalralio.pdfreader.MessageUtil;

class FindPasswordClickListener implements OnClickListener {
	final PersonalCenter center;

	FindPasswordClickListener (final PersonalCenter personalcenter) {
		center = personalcenter;
	}

	@Override
	public void onClick(View v) {
		if (!MessageUtil.checkNetwork(center.mContext, true))
			return;
		center.mBuilder.setTitle(R.string.localshop_personalcenter_title_find_password);
		center.mBuilder.setMessage(R.string.localshop_personalcenter_find_password_message);
		center.mBuilder.setPositiveButton(R.string.localshop_personalcenter_confirm_find_password, new DialogInterface.OnClickListener(){

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Checked again, since the connection may drop while the dialog is open.
				if (!MessageUtil.checkNetwork(center.mContext, true))
					return;
				center.mGetLostPasswdAction.execute();
				center.mProgressDialog.show();
			}
			
		});
		center.mBuilder.setNegativeButton(R.string.cancel, new FindPasswordCancelListener(this));
		center.mBuilder.create().show();
	}
}
