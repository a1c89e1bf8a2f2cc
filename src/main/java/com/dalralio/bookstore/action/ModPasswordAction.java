/*
 * Sends the current and new password to the server and reports the parsed ModPasswordInfo to a
 * ResponseListener. modifyPassword puts the common parameters in the URL and both passwords in the
 * request body under the keys passwd and newpasswd. It then starts a NetworkRequest that calls
 * back onData and onComplete.
 */
package com.dalralio.bookstore.action;

import android.util.Log;

import com.dalralio.bookstore.model.ModPasswordInfo;
import com.dalralio.bookstore.listener.DataListener;
import com.dalralio.bookstore.listener.NetworkRequest;
import com.dalralio.bookstore.listener.ResponseListener;
import com.dalralio.bookstore.parser.ResponseUtil;
import com.dalralio.bookstore.request.ModPasswordRequest;
import com.dalralio.bookstore.cache.CachePath;

import java.util.HashMap;
import java.util.Map;

public final class ModPasswordAction
    implements DataListener
{

    private NetworkRequest task;
    private ResponseListener listener;
    private ModPasswordRequest request;

    public ModPasswordAction(ResponseListener responselistener)
    {
        listener = responselistener;
        request = new ModPasswordRequest();
    }

    public final void modifyPassword(String password, String newPassword)
    {
        Map params = new HashMap();
        params.putAll(CachePath.addCommonParams(null, true));
        // Only the common parameters reach the URL, so the passwords are not part of the query
        // string.
        String url = request.buildUrl(params, true);
        Map bodyParams = new HashMap();
        bodyParams.put("passwd", password);
        bodyParams.put("newpasswd", newPassword);
        String body = request.buildBody(bodyParams);
        task = new NetworkRequest(url, this, body);
        task.start();
    }

    @Override
    public final void onComplete()
    {
        // Completion uses code 300, the same value onData sends on a failed parse.
        listener.setData(300, null, "LOCALSHOP_PERSONALCENTER_MOD_PASSWORD_ACTION");
    }

    @Override
    public final void onData(byte data[])
    {
        ModPasswordInfo modpasswordinfo = null;
        try
        {
            modpasswordinfo = (ModPasswordInfo)ResponseUtil.parse(data, request);
            listener.setData(200, modpasswordinfo, "LOCALSHOP_PERSONALCENTER_MOD_PASSWORD_ACTION");
        }
        catch (Exception exception)
        {
            Log.d("ModPasswordAction", exception.toString());
            // Also reached when the 200 setData call throws, and then the parsed object is passed
            // along with 300.
            listener.setData(300, modpasswordinfo, "LOCALSHOP_PERSONALCENTER_MOD_PASSWORD_ACTION");
        }
    }
}
