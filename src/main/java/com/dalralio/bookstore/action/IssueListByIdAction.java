/*
 * Loads the list of issues for a request type, request data and publish year, and reports the
 * parsed IssueListInfo under a fixed key. The listener gets 200 on success, 300 on an exception
 * and 100 from onComplete. The list is parsed by IssueListResponse, the same parser the search
 * action uses. cancel stops only the most recent request.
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
import com.dalralio.bookstore.model.IssueListInfo;
import com.dalralio.bookstore.response.IssueListResponse;

public final class IssueListByIdAction implements DataListener {
	
	private NetworkRequest request;
	private ResponseListener listener;
	private IssueListResponse parser;
	
	
	
	
	@Override
	public final void onData(byte[] data) {
		IssueListInfo issueListInfo = null;
		
		try {
			issueListInfo = (IssueListInfo) ResponseUtil.parse(data, parser);
			listener.setData(200, issueListInfo, "LOCALSHOP_GET_BOOKDETAIL_ISSUELIST_ACTION");	

		} catch (Exception e) {
			Log.d("GetIssueListByIdAction", e.toString());
			listener.setData(300, issueListInfo, "LOCALSHOP_GET_BOOKDETAIL_ISSUELIST_ACTION");
		}
	}

	@Override
	public final void onComplete() {
		listener.setData(100, null, "LOCALSHOP_GET_BOOKDETAIL_ISSUELIST_ACTION");
	}
	
	public IssueListByIdAction(ResponseListener listener){
		this.listener = listener;
		parser = new IssueListResponse();
	}
	
	
	
	public final void requestIssueList(String requesttype, String requestdata, String publishyear){
		Map<String, String> params = new HashMap<String, String>();
		// All three are put unconditionally and unencoded, unlike the search action, which skips
		// nulls and encodes requestdata.
		params.put("requesttype", requesttype);
		params.put("requestdata", requestdata);
		params.put("publishyear", publishyear);
		// Merged last, so a common key overrides any of the three above with the same name.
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
