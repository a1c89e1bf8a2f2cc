/*
 * Sends a changed password and email to the server and reports the parsed ModAccountInfo to a
 * ResponseListener. modifyAccount puts the common parameters in the URL and the two account fields
 * in a request body, then starts a NetworkRequest that calls back onData and onComplete.
 */
package com.dalralio.bookstore.action;

import android.util.Log;

import com.dalralio.bookstore.model.ModAccountInfo;
import com.dalralio.bookstore.listener.DataListener;
import com.dalralio.bookstore.listener.NetworkRequest;
import com.dalralio.bookstore.listener.ResponseListener;
import com.dalralio.bookstore.parser.ResponseUtil;
import com.dalralio.bookstore.request.ModAccountRequest;
import com.dalralio.bookstore.cache.CachePath;

import java.util.HashMap;
import java.util.Map;

public final class ModAccountAction
    implements DataListener
{

    private NetworkRequest task;
    private ResponseListener listener;
    private ModAccountRequest request;

    public ModAccountAction(ResponseListener responselistener)
    {
        listener = responselistener;
        request = new ModAccountRequest();
    }

    public final void modifyAccount(String password, String email)
    {
        Map params = new HashMap();
        params.putAll(CachePath.addCommonParams(null, true));
        // The URL holds only the common parameters. Password and email go in the body built below.
        String url = request.buildUrl(params, true);
        Map bodyParams = new HashMap();
        bodyParams.put("password", password);
        bodyParams.put("email", email);
        String body = request.buildBody(bodyParams);
        task = new NetworkRequest(url, this, body);
        task.start();
    }

    @Override
    public final void onComplete()
    {
        // Completion uses code 300, the same value onData sends when parsing fails.
        listener.setData(300, null, "LOCALSHOP_PERSONALCENTER_MOD_ACCOUNT_ACTION");
    }

    @Override
    public final void onData(byte data[])
    {
        ModAccountInfo modaccountinfo = null;
        try
        {
            modaccountinfo = (ModAccountInfo)ResponseUtil.parse(data, request);
            listener.setData(200, modaccountinfo, "LOCALSHOP_PERSONALCENTER_MOD_ACCOUNT_ACTION");
        }
        catch (Exception exception)
        {
            Log.d("ModAccountAction", exception.toString());
            // Besides parse failures, this also runs when the 200 setData call throws, with the
            // parsed object still set.
            listener.setData(300, modaccountinfo, "LOCALSHOP_PERSONALCENTER_MOD_ACCOUNT_ACTION");
        }
    }
}
