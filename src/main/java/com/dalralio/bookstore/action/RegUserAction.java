/*
 * Registers a new account from an email and password and reports the parsed RegUserInfo to a
 * ResponseListener. registerUser puts the common parameters in the URL and the email and password
 * in the request body, then starts a NetworkRequest. onData reports 200 or 300, and onComplete
 * reports 300.
 */
package com.dalralio.bookstore.action;

import android.util.Log;

import com.dalralio.bookstore.model.RegUserInfo;
import com.dalralio.bookstore.listener.DataListener;
import com.dalralio.bookstore.listener.NetworkRequest;
import com.dalralio.bookstore.listener.ResponseListener;
import com.dalralio.bookstore.parser.ResponseUtil;
import com.dalralio.bookstore.response.RegUserRequest;
import com.dalralio.bookstore.cache.CachePath;

import java.util.HashMap;
import java.util.Map;

public final class RegUserAction
    implements DataListener
{

    private NetworkRequest task;
    private ResponseListener listener;
    private RegUserRequest request;

    public RegUserAction(ResponseListener responselistener)
    {
        listener = responselistener;
        request = new RegUserRequest();
    }

    @Override
    public final void onComplete()
    {
        listener.setData(300, null, "LOCALSHOP_REGUSER_ACTION");
    }

    @Override
    public final void onData(byte data[])
    {
        RegUserInfo reguserinfo = null;
        try
        {
            reguserinfo = (RegUserInfo)ResponseUtil.parse(data, request);
            listener.setData(200, reguserinfo, "LOCALSHOP_REGUSER_ACTION");
        }
        catch (Exception exception)
        {
            Log.d("RegUserAction", exception.toString());
            // The object is null unless parsing succeeded and only the 200 setData call threw.
            listener.setData(300, reguserinfo, "LOCALSHOP_REGUSER_ACTION");
        }
    }

    public final void registerUser(String email, String password)
    {
        Map params = new HashMap();
        Map bodyParams = new HashMap();
        // The credentials are sent in the body under email and passwd, not in the query string.
        bodyParams.put("email", email);
        bodyParams.put("passwd", password);
        // addCommonParams is called here with false, while most other actions pass true, so the
        // URL gets whatever set that flag selects.
        params.putAll(CachePath.addCommonParams(null, false));
        String url = request.buildUrl(params, true);
        String body = request.buildBody(bodyParams);
        task = new NetworkRequest(url, this, body);
        task.start();
    }
}
