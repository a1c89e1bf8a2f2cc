/*
 * Sends an upgrade request for a number of months and reports the parsed UpgradeInfo to a
 * ResponseListener. upgrade puts the common parameters in the URL and the month value in the
 * request body, then starts a NetworkRequest with this object as DataListener. onData reports 200
 * or 300, and onComplete reports 300.
 */
package com.dalralio.bookstore.action;

import android.util.Log;

import com.dalralio.bookstore.model.UpgradeInfo;
import com.dalralio.bookstore.listener.DataListener;
import com.dalralio.bookstore.listener.NetworkRequest;
import com.dalralio.bookstore.listener.ResponseListener;
import com.dalralio.bookstore.parser.ResponseUtil;
import com.dalralio.bookstore.response.UpgradeRequest;
import com.dalralio.bookstore.cache.CachePath;

import java.util.HashMap;
import java.util.Map;

public final class UpgradeAction
    implements DataListener
{

    private NetworkRequest task;
    private ResponseListener listener;
    private UpgradeRequest request;

    public UpgradeAction(ResponseListener responselistener)
    {
        listener = responselistener;
        request = new UpgradeRequest();
    }

    @Override
    public final void onComplete()
    {
        // Completion uses 300 and no data, the same code onData sends on failure.
        listener.setData(300, null, "LOCALSHOP_PERSONALCENTER_UPGRADE_ACTION");
    }

    @Override
    public final void onData(byte data[])
    {
        UpgradeInfo upgradeinfo = null;
        try
        {
            upgradeinfo = (UpgradeInfo)ResponseUtil.parse(data, request);
            listener.setData(200, upgradeinfo, "LOCALSHOP_PERSONALCENTER_UPGRADE_ACTION");
        }
        catch (Exception exception)
        {
            Log.d("UpgradeAction", exception.toString());
            // Also runs when the 200 setData call throws, with the parsed object still set.
            listener.setData(300, upgradeinfo, "LOCALSHOP_PERSONALCENTER_UPGRADE_ACTION");
        }
    }

    public final void upgrade(String month)
    {
        Map params = new HashMap();
        params.putAll(CachePath.addCommonParams(null, true));
        String url = request.buildUrl(params, true);
        Map bodyParams = new HashMap();
        // The month string is passed through as given, with no check, under the body key month.
        bodyParams.put("month", month);
        String body = request.buildBody(bodyParams);
        task = new NetworkRequest(url, this, body);
        task.start();
    }
}
