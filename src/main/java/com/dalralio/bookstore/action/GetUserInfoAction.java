package com.dalralio.bookstore.action;

import android.util.Log;

import com.dalralio.bookstore.model.UserInfo;
import com.dalralio.bookstore.listener.DataListener;
import com.dalralio.bookstore.listener.NetworkRequest;
import com.dalralio.bookstore.listener.ResponseListener;
import com.dalralio.bookstore.parser.ResponseUtil;
import com.dalralio.bookstore.response.UserInfoRequest;
import com.dalralio.bookstore.cache.CachePath;

import java.util.HashMap;
import java.util.Map;

/**
 * Loads the current user's information and passes the parsed UserInfo to a ResponseListener.
 * requestUserInfo builds the URL from the common parameters and starts a NetworkRequest with this
 * object as DataListener. onData reports 200 or 300, and onComplete reports 100.
 */
public final class GetUserInfoAction
    implements DataListener
{

    private NetworkRequest task;
    private ResponseListener listener;
    private UserInfoRequest request;

    public GetUserInfoAction(ResponseListener responselistener)
    {
        listener = responselistener;
        request = new UserInfoRequest();
    }

    @Override
    public final void onComplete()
    {
        // Sent with no data, apart from the result that onData delivers.
        listener.setData(100, null, "GET_USERINFO_ACTION");
    }

    @Override
    public final void onData(byte data[])
    {
        UserInfo userinfo = null;
        try
        {
            userinfo = (UserInfo)ResponseUtil.parse(data, request);
            listener.setData(200, userinfo, "GET_USERINFO_ACTION");
        }
        catch (Exception exception)
        {
            Log.d("GetUserInfoAction", exception.toString());
            // The object is null here unless parsing succeeded and only the 200 setData call
            // threw.
            listener.setData(300, userinfo, "GET_USERINFO_ACTION");
        }
    }

    public final void requestUserInfo()
    {
        Map params = new HashMap();
        params.putAll(CachePath.addCommonParams(null, true));
        String url = request.buildUrl(params, false);
        task = new NetworkRequest(url, this, null);
        task.start();
    }
}
