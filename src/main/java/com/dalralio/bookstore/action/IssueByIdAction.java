/*
 * Loads one issue by its id and reports the parsed IssueInfo under a fixed key. The listener gets
 * 200 on success, 300 on an exception and 100 from onComplete. requestIssueById starts the
 * NetworkRequest that calls back into this object, and cancel stops the latest one.
 */
package com.dalralio.bookstore.action;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

import com.dalralio.bookstore.cache.CachePath;
import com.dalralio.bookstore.parser.ResponseUtil;
import com.dalralio.bookstore.listener.DataListener;
import com.dalralio.bookstore.listener.NetworkRequest;
import com.dalralio.bookstore.listener.ResponseListener;
import com.dalralio.bookstore.model.IssueInfo;
import com.dalralio.bookstore.response.IssueByIdResponse;

public final class IssueByIdAction implements DataListener {
	
	private NetworkRequest request;
	private ResponseListener listener;
	private IssueByIdResponse parser;
	
	
	
	
	@Override
	public final void onData(byte[] data) {
		IssueInfo issueInfo = null;
		
		try {
			// On a parse exception issueInfo stays null, so the 300 call carries null.
			issueInfo = (IssueInfo) ResponseUtil.parse(data, parser);
			listener.setData(200, issueInfo, "LOCALSHOP_GET_BOOKDETAIL_ISSUE_ACTION");	

		} catch (Exception e) {
			Log.d("GetIssueByIdAction", e.toString());
			listener.setData(300, issueInfo, "LOCALSHOP_GET_BOOKDETAIL_ISSUE_ACTION");
		}
	}

	@Override
	public final void onComplete() {
		listener.setData(100, null, "LOCALSHOP_GET_BOOKDETAIL_ISSUE_ACTION");
	}
	
	public IssueByIdAction(ResponseListener listener){
		this.listener = listener;
		parser = new IssueByIdResponse();
	}
	
	
	
	public final void requestIssueById(String issueId){
		Map<String, String> params = new HashMap<String, String>();
		// Put even when null, and before the common params, so a same-named common key would
		// replace it.
		params.put("issueid", issueId);			
		params.putAll(CachePath.addCommonParams(null, false));
		
		String url = parser.buildUrl(params, false);

		request = new NetworkRequest(url, this, null);
		request.start();
		
	}

	public final void cancel() {
        if (request != null) {
                request.cancel();
        }
	}


}
