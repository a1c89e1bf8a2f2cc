/*
 * Fetches one page of the user's orders and reports the parsed OrderListInfo to a
 * ResponseListener. requestOrderList puts the optional page fields and the common parameters into
 * the query and starts a NetworkRequest. The reply comes back through onData, and onComplete sends
 * a separate notice.
 */
package com.dalralio.bookstore.action;

import android.util.Log;

import com.dalralio.bookstore.model.OrderListInfo;
import com.dalralio.bookstore.listener.DataListener;
import com.dalralio.bookstore.listener.NetworkRequest;
import com.dalralio.bookstore.listener.ResponseListener;
import com.dalralio.bookstore.parser.ResponseUtil;
import com.dalralio.bookstore.request.OrderListRequest;
import com.dalralio.bookstore.cache.CachePath;

import java.util.HashMap;
import java.util.Map;

public final class GetOrderListAction
    implements DataListener
{

    private NetworkRequest task;
    private ResponseListener listener;
    private OrderListRequest request;

    public GetOrderListAction(ResponseListener responselistener)
    {
        listener = responselistener;
        request = new OrderListRequest();
    }

    @Override
    public final void onComplete()
    {
        // Completion is reported with 100 and no data, in addition to the 200 or 300 from onData.
        listener.setData(100, null, "LOCALSHOP_PERSONALCENTER_GETORDERLIST_ACTION");
    }

    @Override
    public final void onData(byte data[])
    {
        OrderListInfo orderlistinfo = null;
        try
        {
            orderlistinfo = (OrderListInfo)ResponseUtil.parse(data, request);
            listener.setData(200, orderlistinfo, "LOCALSHOP_PERSONALCENTER_GETORDERLIST_ACTION");
        }
        catch (Exception exception)
        {
            Log.d("GetOrderListAction", exception.toString());
            // Reached on a parse or cast failure, and also when the 200 setData call throws, in
            // which case the listener is called twice.
            listener.setData(300, orderlistinfo, "LOCALSHOP_PERSONALCENTER_GETORDERLIST_ACTION");
        }
    }

    public final void requestOrderList(String pageNo, String pageSize)
    {
        Map params = new HashMap();
        // A null page number or size is left out of the query instead of being sent empty.
        if (pageNo != null)
            params.put("page_no", pageNo);
        if (pageSize != null)
            params.put("page_size", pageSize);
        // The page fields are added before this line because params itself is handed to
        // addCommonParams. The returned entries are then merged over them, so a common key with
        // the same name would win.
        params.putAll(CachePath.addCommonParams(params, true));
        String url = request.buildUrl(params, false);
        task = new NetworkRequest(url, this, null);
        task.start();
    }
}
