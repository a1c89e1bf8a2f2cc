/*
 * Orders a free issue by product id and reports the parsed OrderInfo to a ResponseListener.
 * orderFreeIssueById puts the product id and the common parameters in the URL and starts a
 * NetworkRequest with this object as DataListener. onData reports 200 on a parsed reply or 300 on
 * failure, and onComplete reports 300.
 */
package com.dalralio.bookstore.action;

import android.util.Log;

import com.dalralio.bookstore.model.OrderInfo;
import com.dalralio.bookstore.listener.DataListener;
import com.dalralio.bookstore.listener.NetworkRequest;
import com.dalralio.bookstore.listener.ResponseListener;
import com.dalralio.bookstore.parser.ResponseUtil;
import com.dalralio.bookstore.request.OrderFreeIssueRequest;
import com.dalralio.bookstore.cache.CachePath;

import java.util.HashMap;
import java.util.Map;

public final class OrderFreeIssueByIdAction
    implements DataListener
{

    private NetworkRequest task;
    private ResponseListener listener;
    private OrderFreeIssueRequest request;

    public OrderFreeIssueByIdAction(ResponseListener responselistener)
    {
        listener = responselistener;
        request = new OrderFreeIssueRequest();
    }

    @Override
    public final void onComplete()
    {
        // Completion uses 300 and no data, the same code as a failed parse in onData.
        listener.setData(300, null, "LOCALSHOP_BOOKDETAIL_ORDER_FREEISSUE_ACTION");
    }

    @Override
    public final void onData(byte data[])
    {
        OrderInfo orderinfo = null;
        try
        {
            orderinfo = (OrderInfo)ResponseUtil.parse(data, request);
            listener.setData(200, orderinfo, "LOCALSHOP_BOOKDETAIL_ORDER_FREEISSUE_ACTION");
        }
        catch (Exception exception)
        {
            Log.d("OrderFreeIssueByIdAction", exception.toString());
            // The object is null unless parsing succeeded and only the 200 setData call threw.
            listener.setData(300, orderinfo, "LOCALSHOP_BOOKDETAIL_ORDER_FREEISSUE_ACTION");
        }
    }

    public final void orderFreeIssueById(String productId)
    {
        Map params = new HashMap();
        // productid is placed before addCommonParams sees params. The merged result keeps it
        // unless the common set returns the same key.
        params.put("productid", productId);
        params.putAll(CachePath.addCommonParams(params, true));
        String url = request.buildUrl(params, true);
        task = new NetworkRequest(url, this, null);
        task.start();
    }
}
