/*
 * Requests a page of books filtered by a request type and data, and reports the parsed BookInfo
 * under "BOOK_LIST_ACTION": 200 on success, 300 on an exception, 100 from onComplete. For one
 * special requestdata value the URL is assembled by hand against the issue-list API name instead
 * of through BookListResponse.buildUrl. That reply is still parsed by BookListResponse. cancel
 * stops the latest request, if any.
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
import com.dalralio.bookstore.model.BookInfo;
import com.dalralio.bookstore.response.BookListResponse;

public final class BookListAction implements DataListener {
	
	private NetworkRequest request;
	private ResponseListener listener;
	private BookListResponse parser;
	
	
	
	
	@Override
	public final void onData(byte[] data) {
		BookInfo bookInfo = null;
		
		try {
			bookInfo = (BookInfo) ResponseUtil.parse(data, parser);
			
			listener.setData(200, bookInfo, "BOOK_LIST_ACTION");

		} catch (Exception e) {
			Log.d("BookListAction", e.toString());
			listener.setData(300, bookInfo, "BOOK_LIST_ACTION");
		}
	}

	@Override
	public final void onComplete() {
		listener.setData(100, null, "BOOK_LIST_ACTION");
	}
	
	public BookListAction(ResponseListener listener){
		this.listener = listener;
		parser = new BookListResponse();
	}
	
	
	
	public final void requestBookList(String requesttype, String requestdata, String pageNo, String pageSize){
		Map<String, String> params = new HashMap<String, String>();
		if(requesttype != null)
			params.put("requesttype", requesttype);
		if(requestdata != null)
			params.put("requestdata", requestdata);
		if(pageNo!= null)
			params.put("page_no", pageNo);
		if(pageSize != null)
			params.put("page_size", pageSize);
		params.putAll(CachePath.addCommonParams(null, false));
		
		String url = null;
		// When requestdata equals this literal, requesttype is overwritten with the same literal,
		// whatever the caller passed.
		if("0x108".equals(requestdata)){
			params.put("requesttype", "0x108");

			
			final StringBuffer bfr = new StringBuffer("http://0.0.0.0/"); 
            bfr.append("smartq.bookstore.getIssueList.xml");
            // The map cannot be empty here, since requesttype was just put, so the '?' is always
            // added on this path.
            if (!params.isEmpty()) {
                    final java.util.Set<java.lang.String> keys = params.keySet();
                    bfr.append('?');
                    // Keys and values are appended unencoded, in HashMap order, with a trailing
                    // '&'; e.g. requesttype=A and page_no=1 give "?requesttype=A&page_no=1&" or
                    // the two pairs swapped.
                    for (String key : keys) {
                            bfr.append(key).append('=').append(
                                            (String) params.get(key)).append('&');
                    }
            }
            url = bfr.toString();
		}
		else		
			url = parser.buildUrl(params, false);

		request = new NetworkRequest(url, this, null);
		request.start();
		
	}

	/**
	 * Does nothing before the first request; afterwards it cancels only the most recent one,
	 * because each request call replaces the field.
	 */
	public final void cancel() {
        if (request != null) {
                request.cancel();
        }
	}

}
