/*
 * Requests order information for a payment amount and reports the parsed AlipayInfo to the
 * listener. AlipayOrderResponse builds both parts of the request: the common params go into the
 * URL and the amount into a request body. onData sends 200 on success and 300 on an exception.
 * onComplete also sends 300, with null data, so a listener receives 300 both after a parse failure
 * and at completion.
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
import com.dalralio.bookstore.model.AlipayInfo;
import com.dalralio.bookstore.response.AlipayOrderResponse;

public final class AlipayOrderInfoAction implements DataListener {
	
	private NetworkRequest request;
	private ResponseListener listener;
	private AlipayOrderResponse parser;
	
	
	
	
	@Override
	public final void onData(byte[] data) {
		AlipayInfo alipayInfo = null;
		
		try {
			alipayInfo = (AlipayInfo) ResponseUtil.parse(data, parser);
			listener.setData(200, alipayInfo, "LOCALSHOP_PERSONALCENTER_GET_ORDERINFO_ACTION");	

		} catch (Exception e) {
			Log.d("GetAlipayOrderInfoAction", e.toString());
			listener.setData(300, alipayInfo, "LOCALSHOP_PERSONALCENTER_GET_ORDERINFO_ACTION");
		}
	}

	@Override
	public final void onComplete() {
		listener.setData(300, null, "LOCALSHOP_PERSONALCENTER_GET_ORDERINFO_ACTION");
	}
	
	public AlipayOrderInfoAction(ResponseListener listener){
		this.listener = listener;
		parser = new AlipayOrderResponse();
	}
	
	
	
	public final void requestOrderInfo(String amount){
		Map<String, String> params = new HashMap<String, String>();			
		params.putAll(CachePath.addCommonParams(null, true));
		
		String url = parser.buildUrl(params, false);
	
		// The amount travels in the body rather than the query, which is why this request gives
		// NetworkRequest a non-null body.
		Map<String, String> bodyParams = new HashMap<String, String>();
		bodyParams.put("amount", amount);
		String body = parser.buildBody(bodyParams);

		request = new NetworkRequest(url, this, body);
		request.start();		
	}


}
