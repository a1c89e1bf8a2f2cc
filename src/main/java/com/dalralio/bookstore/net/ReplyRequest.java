package com.dalralio.bookstore.net;

import com.dalralio.bookstore.model.ResponseData;

/**
 * A store request whose reply object is made anew, by newResponse, for each reply parsed.
 */
public abstract class ReplyRequest<R extends ResponseData> extends BaseRequest {
	protected R response = newResponse();

	protected abstract R newResponse();

	@Override
	public final ResponseData getResponse() {
		return response;
	}

	@Override
	public void startDocument() {
		super.startDocument();
		response = newResponse();
	}
}
