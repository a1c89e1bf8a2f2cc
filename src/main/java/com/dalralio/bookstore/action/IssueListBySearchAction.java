/*
 * Runs a paged issue search and reports the parsed IssueListInfo under a fixed key. The listener
 * gets 200 on success, 300 on an exception and 100 from onComplete. The query is built from the
 * non-null arguments plus the common params, and the IssueListResponse parser both builds the URL
 * and decodes the reply. cancel stops only the most recent request.
 */
package com.dalralio.bookstore.action;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

import com.dalralio.bookstore.cache.CachePath;
import com.dalralio.bookstore.cache.DownloadUtil;
import com.dalralio.bookstore.parser.ResponseUtil;
import com.dalralio.bookstore.listener.DataListener;
import com.dalralio.bookstore.listener.NetworkRequest;
import com.dalralio.bookstore.listener.ResponseListener;
import com.dalralio.bookstore.model.IssueListInfo;
import com.dalralio.bookstore.response.IssueListResponse;

public final class IssueListBySearchAction implements DataListener {
	
	private NetworkRequest request;
	private ResponseListener listener;
	private IssueListResponse parser;
	
	
	
	
	@Override
	public final void onData(byte[] data) {
		IssueListInfo issueListInfo = null;
		
		try {
			issueListInfo = (IssueListInfo) ResponseUtil.parse(data, parser);
			listener.setData(200, issueListInfo, "LOCALSHOP_GET_SEARCH_ISSUELIST_ACTION");	

		} catch (Exception e) {
			Log.d("GetIssueListBySearchAction", e.toString());
			listener.setData(300, issueListInfo, "LOCALSHOP_GET_SEARCH_ISSUELIST_ACTION");
		}
	}

	@Override
	public final void onComplete() {
		listener.setData(100, null, "LOCALSHOP_GET_SEARCH_ISSUELIST_ACTION");
	}
	
	public IssueListBySearchAction(ResponseListener listener){
		this.listener = listener;
		parser = new IssueListResponse();
	}
	
	
	
	public final void requestSearchIssueList(String requesttype, String requestdata, String pageNo, String pageSize){
		Map<String, String> params = new HashMap<String, String>();
		if(requesttype != null)
			params.put("requesttype", requesttype);
		if(requestdata != null)
			params.put("requestdata", DownloadUtil.urlEncode(requestdata));
		if(pageNo != null)
			params.put("page_no", pageNo);
		if(pageSize != null)
			params.put("page_size", pageSize);
		// Merged last, so common params win over the caller's values on a key clash.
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
