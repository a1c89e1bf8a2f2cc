package com.dalralio.bookstore.response;

import com.dalralio.bookstore.model.AdvModel;
import com.dalralio.bookstore.model.AdvsInfo;
import com.dalralio.bookstore.model.ResponseData;
import com.dalralio.bookstore.net.BaseRequest;

import org.xml.sax.Attributes;

/**
 * Parses the advertisements: list holds size and one adv element per advertisement.
 */
public final class AdvertisementResponse extends BaseRequest {
	private AdvsInfo response = new AdvsInfo();
	private AdvModel adv;

	@Override
	public final String getApiName() {
		return "smartq.bookstore.getAdvertisement.xml";
	}

	@Override
	public final ResponseData getResponse() {
		return response;
	}

	@Override
	public final void startDocument() {
		super.startDocument();
		response = new AdvsInfo();
		adv = null;
	}

	@Override
	public final void startElement(String uri, String localName, String qName, Attributes attributes) {
		if ("list".equals(localName)) {
			response.success = true;
		} else if ("error".equals(localName)) {
			response.success = false;
		} else if ("adv".equals(localName)) {
			adv = new AdvModel();
			response.advertisementModels.add(adv);
		}
	}

	@Override
	public final void endElement(String uri, String localName, String qName) {
		String value = text.trim();
		if ("adv".equals(localName)) {
			adv = null;
		} else if ("size".equals(localName)) {
			response.size = value;
		} else if (adv != null) {
			if ("type".equals(localName)) {
				adv.type = value;
			} else if ("horizontalpic".equals(localName)) {
				adv.horizontalPic = value;
			} else if ("verticalpic".equals(localName)) {
				adv.verticalPic = value;
			} else if ("param".equals(localName)) {
				adv.param = value;
			}
		}
		clear();
	}
}
