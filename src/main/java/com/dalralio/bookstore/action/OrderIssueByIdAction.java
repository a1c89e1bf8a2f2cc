/*
 * Orders an issue by product id and download type and reports the parsed OrderInfo to a
 * ResponseListener. orderIssueById builds the query from both fields plus the common parameters
 * and starts a NetworkRequest. Replies come back through onData as 200 or 300, and onComplete
 * sends 300.
 */
package com.dalralio.bookstore.action;

import android.util.Log;

import com.dalralio.bookstore.model.OrderInfo;
import com.dalralio.bookstore.listener.DataListener;
import com.dalralio.bookstore.listener.NetworkRequest;
import com.dalralio.bookstore.listener.ResponseListener;
import com.dalralio.bookstore.parser.ResponseUtil;
import com.dalralio.bookstore.request.OrderIssueRequest;
import com.dalralio.bookstore.cache.CachePath;

import java.util.HashMap;
import java.util.Map;

public final class OrderIssueByIdAction
    implements DataListener
{

    private NetworkRequest task;
    private ResponseListener listener;
    private OrderIssueRequest request;

    public OrderIssueByIdAction(ResponseListener responselistener)
    {
        listener = responselistener;
        request = new OrderIssueRequest();
    }

    @Override
    public final void onComplete()
    {
        // Completion uses 300 and no data, the same code onData sends on failure.
        listener.setData(300, null, "LOCALSHOP_BOOKDETAIL_ORDER_ACTION");
    }

    @Override
    public final void onData(byte data[])
    {
        OrderInfo orderinfo = null;
        try
        {
            orderinfo = (OrderInfo)ResponseUtil.parse(data, request);
            listener.setData(200, orderinfo, "LOCALSHOP_BOOKDETAIL_ORDER_ACTION");
        }
        catch (Exception exception)
        {
            Log.d("OrderIssueByIdAction", exception.toString());
            // Also runs when the 200 setData call throws, with the parsed object still set.
            listener.setData(300, orderinfo, "LOCALSHOP_BOOKDETAIL_ORDER_ACTION");
        }
    }

    public final void orderIssueById(String productId, String downType)
    {
        Map params = new HashMap();
        // Both fields are put in params before addCommonParams receives the map, and the merge
        // below keeps them unless it returns the same keys.
        params.put("productid", productId);
        params.put("downtype", downType);
        params.putAll(CachePath.addCommonParams(params, true));
        String url = request.buildUrl(params, true);
        task = new NetworkRequest(url, this, null);
        task.start();
    }
}
