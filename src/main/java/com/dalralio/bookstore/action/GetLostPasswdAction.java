/*
 * Asks the server for lost-password information and reports the outcome to a ResponseListener
 * under one fixed action key. execute builds the URL from the common parameters and starts a
 * NetworkRequest with this object as DataListener. onData parses the reply and onComplete sends
 * its own notice, both with the same key.
 */
package com.dalralio.bookstore.action;

import android.util.Log;

import com.dalralio.bookstore.model.LostPasswdInfo;
import com.dalralio.bookstore.listener.DataListener;
import com.dalralio.bookstore.listener.NetworkRequest;
import com.dalralio.bookstore.listener.ResponseListener;
import com.dalralio.bookstore.parser.ResponseUtil;
import com.dalralio.bookstore.request.LostPasswdRequest;
import com.dalralio.bookstore.cache.CachePath;

import java.util.HashMap;
import java.util.Map;

public final class GetLostPasswdAction
    implements DataListener
{

    private NetworkRequest task;
    private ResponseListener listener;
    private LostPasswdRequest request;

    public GetLostPasswdAction(ResponseListener responselistener)
    {
        listener = responselistener;
        request = new LostPasswdRequest();
    }

    public final void execute()
    {
        Map params = new HashMap();
        params.putAll(CachePath.addCommonParams(null, true));
        String url = request.buildUrl(params, true);
        task = new NetworkRequest(url, this, null);
        task.start();
    }

    @Override
    public final void onComplete()
    {
        // Completion is reported with 100 and no data, separately from the 200 or 300 that onData
        // sends.
        listener.setData(100, null, "LOCALSHOP_PERSONALCENTER_GET_LOST_PASSWD_ACTION");
    }

    @Override
    public final void onData(byte data[])
    {
        LostPasswdInfo lostpasswdinfo = null;
        try
        {
            lostpasswdinfo = (LostPasswdInfo)ResponseUtil.parse(data, request);
            listener.setData(200, lostpasswdinfo, "LOCALSHOP_PERSONALCENTER_GET_LOST_PASSWD_ACTION");
        }
        catch (Exception exception)
        {
            Log.d("GetLostPasswdAction", exception.toString());
            // If parsing succeeded but the 200 call to setData threw, the listener is called again
            // with 300 and the parsed object. Otherwise the object passed here is null.
            listener.setData(300, lostpasswdinfo, "LOCALSHOP_PERSONALCENTER_GET_LOST_PASSWD_ACTION");
        }
    }
}
