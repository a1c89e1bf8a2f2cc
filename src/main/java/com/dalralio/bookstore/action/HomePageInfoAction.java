/*
 * Fetches the home page catalog using only the common params. The parsed BookCatalog goes to the
 * listener under "GET_HOMEPAGE_ACTION": 200 on success, 300 on an exception (also printing the
 * stack trace), and 100 from onComplete. cancel stops the most recent request started by
 * requestHomePage.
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
import com.dalralio.bookstore.model.BookCatalog;
import com.dalralio.bookstore.response.HomePageResponse;

public final class HomePageInfoAction implements DataListener {
	
	private NetworkRequest request;
	private ResponseListener listener;
	private HomePageResponse parser;
	
	
	
	
	@Override
	public final void onData(byte[] data) {
		BookCatalog bookInfo = null;
		
		try {
			bookInfo = (BookCatalog) ResponseUtil.parse(data, parser);
			listener.setData(200, bookInfo, "GET_HOMEPAGE_ACTION");	

		} catch (Exception e) {
			Log.d("GetHomePageInfoAction", e.toString());
			e.printStackTrace();
			listener.setData(300, bookInfo, "GET_HOMEPAGE_ACTION");
		}
	}

	@Override
	public final void onComplete() {
		listener.setData(100, null, "GET_HOMEPAGE_ACTION");
	}
	
	public HomePageInfoAction(ResponseListener listener){
		this.listener = listener;
		parser = new HomePageResponse();
	}
	
	
	
	public final void requestHomePage(){
		Map<String, String> params = new HashMap<String, String>();			
		// No caller input: the query is exactly what addCommonParams returns.
		params.putAll(CachePath.addCommonParams(null, false));
		
		String url = parser.buildUrl(params, false);

		request = new NetworkRequest(url, this, null);
		request.start();
		
	}

	/**
	 * Does nothing before the first request; the field is not cleared after cancelling.
	 */
	public final void cancel() {
        if (request != null) {
                request.cancel();
        }
	}

}
