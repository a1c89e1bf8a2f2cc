/*
 * Fetches advertisement data for a given width and height and hands the parsed AdvsInfo to the
 * ResponseListener with code 200, or 300 if parsing or delivery throws. requestAdvertisement
 * starts a NetworkRequest whose reply comes back through onData. onComplete is empty, so this
 * listener never gets the 100 completion signal the other actions send.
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
import com.dalralio.bookstore.model.AdvsInfo;
import com.dalralio.bookstore.response.AdvertisementResponse;

public final class AdvertisementAction implements DataListener {
	
	private NetworkRequest request;
	private ResponseListener listener;
	private AdvertisementResponse parser;
	
	
	
	
	@Override
	public final void onData(byte[] data) {
		AdvsInfo advsInfo = null;
		
		try {
			advsInfo = (AdvsInfo) ResponseUtil.parse(data, parser);
			listener.setData(200, advsInfo, "LOCALSHOP_GET_ADVERTISEMENT_ACTION");
				

		} catch (Exception e) {
			Log.d("AdvertisementAction", e.toString());
			listener.setData(300, advsInfo, "LOCALSHOP_GET_ADVERTISEMENT_ACTION");
		}
	}

	@Override
	public final void onComplete() {
	}
	
	public AdvertisementAction(ResponseListener listener){
		this.listener = listener;
		parser = new AdvertisementResponse();
	}
	
	
	
	public final void requestAdvertisement(String width, String height){
		Map<String, String> params = new HashMap<String, String>();		
		// Common params go in first, so width and height overwrite any same-named entries; a null
		// width or height is still put into the map.
		params.putAll(CachePath.addCommonParams(null, false));
		params.put("width", width);
		params.put("height", height);
		
		String url = parser.buildUrl(params, false);

		request = new NetworkRequest(url, this, null);
		request.start();
		
	}


}
