/*
 * Posts a form describing this install to a fixed endpoint: the software name, the installed
 * version code, a device-based user id and the Wi-Fi MAC address. It is meant to run on its own
 * thread, as UpgradeManager does. Failures of the post are swallowed, and the client's connections
 * are shut down once the attempt ends.
 */
package com.dalralio.bookmanager.upgrade;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.wifi.WifiManager;

import com.dalralio.bookmanager.AppSettings2;
import com.dalralio.bookmanager.SmartqDevice;

import java.util.ArrayList;

import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.SystemDefaultRoutePlanner;
import org.apache.http.message.BasicNameValuePair;

final class UpgradeReporter implements Runnable {

    final Context context;

    UpgradeReporter(Context ctx) {
        context = ctx;
    }

    public final void run() {
        DefaultHttpClient localDefaultHttpClient = new DefaultHttpClient();
        localDefaultHttpClient.setRoutePlanner(new SystemDefaultRoutePlanner(null));
        HttpPost localHttpPost = new HttpPost("http://0.0.0.0");
        ArrayList localArrayList = new ArrayList();
        // Stays 0 if the package lookup fails, so the report still goes out with version 0.
        int versionCode = 0;
        try {
            versionCode = this.context.getPackageManager().getPackageInfo(
                    this.context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e2) {
        }

        // Read before the try block, so it happens ahead of any form encoding or network call.
        String macAddress = ((WifiManager) this.context
                .getSystemService("wifi")).getConnectionInfo().getMacAddress();
        localArrayList.add(new BasicNameValuePair("Software", "SmartQReader"));
        localArrayList.add(new BasicNameValuePair("VersionCode", Integer
                .toString(versionCode)));

        localArrayList.add(new BasicNameValuePair("EBKMID", AppSettings2
                .buildUserIdParam(SmartqDevice.getSmartqDeviceId(context))));

        localArrayList.add(new BasicNameValuePair("MACAddress", macAddress));
        try {
            // The form is encoded as ISO-8859-1, so only Latin-1 characters in the values are sent
            // as is.
            localHttpPost.setEntity(new UrlEncodedFormEntity(localArrayList,
                    "ISO-8859-1"));
            localDefaultHttpClient.execute(localHttpPost);
        } catch (Exception localException) {
            // ignore
        } finally {
            // Shutting down in finally releases the client's connections whether execute
            // succeeded, threw or was never reached.
            localDefaultHttpClient.getConnectionManager().shutdown();
        }
    }

}
