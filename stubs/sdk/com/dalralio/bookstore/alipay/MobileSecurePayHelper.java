// Stand-in for the Alipay mobile pay helper's check for the pay service: the stand-in payer is always there.
package com.dalralio.bookstore.alipay;

import android.content.Context;

public class MobileSecurePayHelper {
	private final Context context;

	public MobileSecurePayHelper(Context context) {
		this.context = context;
	}

	public boolean detectMobile_sp() {
		return context != null;
	}
}
