package com.dalralio.bookstore.response;

import com.dalralio.bookstore.model.AlipayInfo;
import com.dalralio.bookstore.model.AlipayModel;
import com.dalralio.bookstore.net.ReplyRequest;

import java.util.Map;

/**
 * Asks for an Alipay order of the amount in the body; list holds the orderinfo string for the pay helper.
 */
public final class AlipayOrderResponse extends ReplyRequest<AlipayInfo> {

	@Override
	protected final String buildQuery(Map query) {
		return formBody(query, "amount");
	}

	@Override
	public final String getApiName() {
		return "smartq.bookstore.getAlipayOrder.xml";
	}

	@Override
	protected final AlipayInfo newResponse() {
		return new AlipayInfo();
	}

	@Override
	protected final Object startItem(String localName) {
		if ("list".equals(localName)) response.alipayModel = new AlipayModel();
		return null;
	}

	@Override
	protected final boolean setField(String localName, String value) {
		if (!"orderinfo".equals(localName) || response.alipayModel == null) return false;
		response.alipayModel.orderInfo = value;
		return true;
	}
}
