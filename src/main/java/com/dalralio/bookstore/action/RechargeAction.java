/*
 * Redeems a recharge card number and reports the parsed RechargeCardResult to a ResponseListener.
 * recharge puts the common parameters in the URL and the card number in the request body, then
 * starts a NetworkRequest with this object as DataListener. onData reports 200 or 300, and
 * onComplete reports 300.
 */
package com.dalralio.bookstore.action;

import android.util.Log;

import com.dalralio.bookstore.model.RechargeCardResult;
import com.dalralio.bookstore.listener.DataListener;
import com.dalralio.bookstore.listener.NetworkRequest;
import com.dalralio.bookstore.listener.ResponseListener;
import com.dalralio.bookstore.parser.ResponseUtil;
import com.dalralio.bookstore.response.RechargeCardRequest;
import com.dalralio.bookstore.cache.CachePath;

import java.util.HashMap;
import java.util.Map;

public final class RechargeAction
    implements DataListener
{

    private NetworkRequest task;
    private ResponseListener listener;
    private RechargeCardRequest request;

    public RechargeAction(ResponseListener responselistener)
    {
        listener = responselistener;
        request = new RechargeCardRequest();
    }

    @Override
    public final void onComplete()
    {
        // Completion uses 300 and no data, the same code as a failed parse.
        listener.setData(300, null, "LOCALSHOP_PERSONALCENTER_RECHARGE_ACTION");
    }

    @Override
    public final void onData(byte data[])
    {
        RechargeCardResult rechargecardresult = null;
        try
        {
            rechargecardresult = (RechargeCardResult)ResponseUtil.parse(data, request);
            listener.setData(200, rechargecardresult, "LOCALSHOP_PERSONALCENTER_RECHARGE_ACTION");
        }
        catch (Exception exception)
        {
            Log.d("RechargeAction", exception.toString());
            // Also reached when the 200 setData call throws, and then the parsed result is passed
            // with 300.
            listener.setData(300, rechargecardresult, "LOCALSHOP_PERSONALCENTER_RECHARGE_ACTION");
        }
    }

    public final void recharge(String cardNo)
    {
        Map params = new HashMap();
        params.putAll(CachePath.addCommonParams(null, true));
        String url = request.buildUrl(params, true);
        Map bodyParams = new HashMap();
        // The card number is sent in the body under the key carno, not in the URL.
        bodyParams.put("carno", cardNo);
        String body = request.buildBody(bodyParams);
        task = new NetworkRequest(url, this, body);
        task.start();
    }
}
