/*
 * Maps the getAdvertisement XML reply onto an AdvsInfo: startItem appends a new AdvModel to
 * advertisementModels for each adv element, and setField stores text either on that model or, when
 * item is null, as the top-level size.
 */
package com.dalralio.bookstore.response;

import com.dalralio.bookstore.model.AdvModel;
import com.dalralio.bookstore.model.AdvsInfo;
import com.dalralio.bookstore.net.ReplyRequest;

/**
 * Parses the advertisements: list holds size and one adv element per advertisement.
 */
public final class AdvertisementResponse extends ReplyRequest<AdvsInfo> {

	@Override
	public final String getApiName() {
		return "smartq.bookstore.getAdvertisement.xml";
	}

	@Override
	protected final AdvsInfo newResponse() {
		return new AdvsInfo();
	}

	@Override
	protected final Object startItem(String localName) {
		return "adv".equals(localName) ? add(response.advertisementModels, new AdvModel()) : null;
	}

	@Override
	protected final boolean setField(String localName, String value) {
		if (item == null) {
			// With no item open, size is the only field taken; any other name returns false.
			if (!"size".equals(localName)) return false;
			response.size = value;
		} else if ("type".equals(localName)) {
			((AdvModel) item).type = value;
		} else if ("horizontalpic".equals(localName)) {
			((AdvModel) item).horizontalPic = value;
		} else if ("verticalpic".equals(localName)) {
			((AdvModel) item).verticalPic = value;
		} else if ("param".equals(localName)) {
			((AdvModel) item).param = value;
		} else {
			// Names not matched inside an adv are not stored and return false.
			return false;
		}
		return true;
	}
}
