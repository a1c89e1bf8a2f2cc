/*
 * Requests a page of account-change records and reports the parsed result to a ResponseListener
 * under one fixed action key. requestAccountChangeList builds the query, and the
 * AccountListResponse parser turns it into a URL. A NetworkRequest is then started with this
 * object as its DataListener. The same parser decodes the reply in onData, which calls setData
 * with 200 on success or 300 on an exception, and onComplete sends 100 with no data.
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
import com.dalralio.bookstore.model.AccountListInfo;
import com.dalralio.bookstore.response.AccountListResponse;

public final class AccountChangeListAction implements DataListener {
	
	private NetworkRequest request;
	private ResponseListener listener;
	private AccountListResponse parser;
	
	
	
	
	@Override
	public final void onData(byte[] data) {
		AccountListInfo accountListInfo = null;
		
		try {
			// If parse throws, accountListInfo is still null, so the 300 call below carries null.
			accountListInfo = (AccountListInfo) ResponseUtil.parse(data, parser);
			listener.setData(200, accountListInfo, "LOCALSHOP_PERSONALCENTER_GETACCOUNTCHANGELIST_ACTION");	

		} catch (Exception e) {
			Log.d("GetAccountChangeListAction", e.toString());
			listener.setData(300, accountListInfo, "LOCALSHOP_PERSONALCENTER_GETACCOUNTCHANGELIST_ACTION");
		}
	}

	@Override
	public final void onComplete() {
		listener.setData(100, null, "LOCALSHOP_PERSONALCENTER_GETACCOUNTCHANGELIST_ACTION");
	}
	
	public AccountChangeListAction(ResponseListener listener){
		this.listener = listener;
		parser = new AccountListResponse();
	}
	
	public final void requestAccountChangeList(String pageNo, String pageSize){
		Map<String, String> params = new HashMap<String, String>();
		// Null arguments are left out of the query instead of being sent as empty values.
		if(pageNo != null)
			params.put("page_no", pageNo);
		if(pageSize != null)
			params.put("page_size", pageSize);
		
		// This action passes its own map to addCommonParams rather than null, and whatever map
		// comes back is merged in, replacing any same-named page key.
		params.putAll(CachePath.addCommonParams(params, true));
		
		String url = parser.buildUrl(params, false);

		request = new NetworkRequest(url, this, null);
		request.start();
		
	}

}
