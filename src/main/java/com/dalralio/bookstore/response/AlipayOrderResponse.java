package com.dalralio.bookstore.response;

import com.dalralio.bookstore.model.AlipayInfo;
import com.dalralio.bookstore.model.AlipayModel;
import com.dalralio.bookstore.model.ResponseData;
import com.dalralio.bookstore.net.BaseRequest;

import java.util.Map;

import org.xml.sax.Attributes;

/**
 * Asks for an Alipay order of the amount in the body; list holds the orderinfo string for the pay helper.
 */
public final class AlipayOrderResponse extends BaseRequest {
	private AlipayInfo response = new AlipayInfo();

	@Override
	protected final String buildQuery(Map query) {
		return formBody(query, "amount");
	}

	@Override
	public final String getApiName() {
		return "smartq.bookstore.getAlipayOrder.xml";
	}

	@Override
	public final ResponseData getResponse() {
		return response;
	}

	@Override
	public final void startDocument() {
		super.startDocument();
		response = new AlipayInfo();
	}

	@Override
	public final void startElement(String uri, String localName, String qName, Attributes attributes) {
		if ("list".equals(localName)) {
			response.alipayModel = new AlipayModel();
			response.success = true;
		} else if ("error".equals(localName)) {
			response.success = false;
		}
	}

	@Override
	public final void endElement(String uri, String localName, String qName) {
		if ("orderinfo".equals(localName) && response.alipayModel != null) {
			response.alipayModel.orderInfo = text.trim();
		} else if ("code".equals(localName)) {
			response.code = text.trim();
		}
		clear();
	}
}
