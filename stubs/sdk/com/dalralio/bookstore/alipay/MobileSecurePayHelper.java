// Stand-in for the Alipay mobile pay helper's check for the pay service: the stand-in payer is always there.
package com.dalralio.bookstore.alipay;

import android.content.Context;

public class MobileSecurePayHelper {
	public MobileSecurePayHelper(Context context) {
	}

	public boolean detectMobile_sp() {
		return true;
	}
}
