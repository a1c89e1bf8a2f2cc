// Stand-in for the Alipay mobile payer: it takes the order and answers, as a message to the handler, that it was not
// paid.
package com.dalralio.bookstore.alipay;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

public class MobileSecurePayer {
	static final String UNPAID = "resultStatus={4000};memo={payment is not available};result={}";

	public boolean pay(String orderInfo, Handler handler, int what, Context context) {
		handler.sendMessage(Message.obtain(handler, what, UNPAID));
		return true;
	}
}
