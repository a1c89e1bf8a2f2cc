/*
 * Looks up a string stored under a given key in the application's manifest meta-data. It returns
 * null when the context or key is null, the package is not found, or nothing is stored under the
 * key.
 */
package com.dalralio.bookmanager.push;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

public final class MetaDataReader {

    public static String readMetaData(Context context, String pKey) {
        String result = null;
        if ((context != null) && (pKey != null)) {
            try {
                ApplicationInfo appinfo = context.getPackageManager().getApplicationInfo(
                        context.getPackageName(), PackageManager.GET_META_DATA);

                Bundle metaData = null;
                if (null != appinfo) {
                    metaData = appinfo.metaData;
                }
                if (null != metaData) {
                    // getString also yields null when the key holds a value that is not a string.
                    result = metaData.getString(pKey);
                }
            } catch (PackageManager.NameNotFoundException e) {
                // Do nothing
            }
        }
        return result;
    }
}
