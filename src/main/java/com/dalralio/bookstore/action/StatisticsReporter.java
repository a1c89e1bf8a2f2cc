/*
 * Sends a statistics report at most once while enabled stays false. reportStatistics gathers the
 * app version, device model, network and phone identifiers, and an install id kept in a file. It
 * adds 24 counters from the default SharedPreferences and the current book and ad page. The values
 * are URL-encoded and merged with the common params, then a GET request is fired with no listener.
 * Both DataListener methods are empty and nothing reads the reply.
 */
package com.dalralio.bookstore.action;

import com.dalralio.bookstore.cache.CachePath;
import com.dalralio.bookstore.cache.DownloadUtil;
import com.dalralio.bookstore.listener.DataListener;

public final class StatisticsReporter implements DataListener {
	
    /**
     * Public and static, so other code can switch reporting off or back on; reportStatistics
     * clears it itself once the network check passes.
     */
    public static boolean enabled = true;
    /**
     * Set on the first successful read of the INSTALLATION file and reused by every later call.
     */
    private static String cachedInstallationId = null;
	
	/**
	 * Empty: the report request is created with a null listener, not with this object.
	 */
	@Override
    public final void onData(final byte[] data) {
            
    } // end onData()
	
    /**
     * Reads TM0 through TM23, treating missing keys as 0, and puts ';' after each, e.g. 3, 0, 5
     * and then zeros give "3;0;5;0;...;" with 24 values.
     */
    private static String buildTimeRecount(final android.content.Context ctx) {
            final java.lang.StringBuffer bfr = new java.lang.StringBuffer();
            for (int i = 0; i < 24; i++) {
                    final String key = "TM" + java.lang.String.valueOf(i); //$NON-NLS-1$
                    final android.content.SharedPreferences prefs =
                            android.preference.PreferenceManager
                            .getDefaultSharedPreferences(ctx);
                    final int time = prefs.getInt(key, 0);
                    bfr.append(java.lang.String.valueOf(time));
                    bfr.append(";"); //$NON-NLS-1$
            }
            return bfr.toString();
    } // end buildTimeRecount()
    
    @SuppressWarnings("unchecked")
    private static final String buildStatisticsUrl(final java.util.Map kvps) {
            final java.lang.StringBuffer bfr = new java.lang.StringBuffer("http://0.0.0.0/"); 
            bfr.append("smartq.bookstore.mzadtongji.xml");
            if ((kvps != null) && (!kvps.isEmpty())) {
                    final java.util.Set<java.lang.String> keys = kvps.keySet();
                    bfr.append('?');
                    for (java.lang.String key : keys) {
                            bfr.append(key).append('=').append((java.lang.String)
                                    kvps.get(key)).append('&');
                    }
            }
            return bfr.toString();
    } // end buildStatisticsUrl()
    
    /**
     * Synchronized on the class, so concurrent first calls create and read the file one at a time.
     */
    private static synchronized String getInstallationId(final android.content.Context ctx) {
        if (cachedInstallationId == null) {
                // A new UUID is generated on every uncached call, but it is written only if the
                // file is missing; the value returned is always what the file holds.
                final String id = java.util.UUID.randomUUID().toString();
            final java.io.File file = new java.io.File(ctx.getFilesDir(), "INSTALLATION"); //$NON-NLS-1$
            // Any I/O error is swallowed: the cache stays null, null is returned, and the next
            // call tries again.
            try {
                    if (!file.exists()) {
                            final java.io.FileOutputStream out =
                                    new java.io.FileOutputStream(file);
                            out.write(id.getBytes());
                            out.close();
                    }
                final java.io.RandomAccessFile f = new java.io.RandomAccessFile(file, "r");  //$NON-NLS-1$
                final byte[] bytes = new byte[(int) f.length()];
                f.readFully(bytes);
                f.close();
                cachedInstallationId = new String(bytes);
            } catch (Exception e) {
                
            }
        }
        return cachedInstallationId;
    } // end getInstallationId()
    
    public static void reportStatistics() {
        final android.content.Context ctx = com.dalralio.pdfreader
                .PdfReaderApplication.getContext();
        if (!enabled) {
                return;
        }
        // Returning here happens before enabled is cleared, so an offline call leaves a later call
        // free to send the report.
        if (!com.dalralio.pdfreader.MessageUtil.checkNetwork(ctx, false)) {
                return;
        }
        final android.content.SharedPreferences prefs =
                android.preference.PreferenceManager
                .getDefaultSharedPreferences(ctx);
        final String bname = prefs.getString("book_name", null); //$NON-NLS-1$
        
        final java.lang.String pageNo =
                java.lang.String.valueOf(com.dalralio.pdfreader
                .AppSettings.getSettingInstanse().getmAdPageNo());
        final java.lang.String bid =
                java.lang.String.valueOf(com.dalralio.pdfreader
                .AppSettings.getSettingInstanse().getmBookId());
        
        // Cleared before any data is gathered, so an exception in the steps below still leaves
        // reporting disabled.
        enabled = false;
        
        // Start collect information
        final android.content.pm.PackageManager pm = ctx.getPackageManager();
        // Stays 0 if the package lookup fails.
        int verCode = 0;
        try {
                verCode = pm.getPackageInfo(ctx.getPackageName(), 0).versionCode;
        } catch (final android.content.pm.PackageManager.NameNotFoundException e) {
                
        }
        // Each value starts as "" and has the result appended, so a null from the system becomes
        // the text "null" instead of a null map value, and the int RSSI becomes its decimal text.
        String mac = ""; //$NON-NLS-1$
        mac += ((android.net.wifi.WifiManager)ctx.getSystemService(
                android.content.Context.WIFI_SERVICE)).getConnectionInfo()
                .getMacAddress();
        String bssid = ""; //$NON-NLS-1$
        bssid += ((android.net.wifi.WifiManager)ctx.getSystemService(
                android.content.Context.WIFI_SERVICE)).getConnectionInfo()
                .getBSSID();
        String wifiRssi = ""; //$NON-NLS-1$
        wifiRssi += ((android.net.wifi.WifiManager)ctx.getSystemService(
                android.content.Context.WIFI_SERVICE)).getConnectionInfo()
                .getRssi();
        String wifiSsid = ""; //$NON-NLS-1$
        wifiSsid += ((android.net.wifi.WifiManager)ctx.getSystemService(
                android.content.Context.WIFI_SERVICE)).getConnectionInfo()
                .getSSID();
        final android.telephony.TelephonyManager tm =
                (android.telephony.TelephonyManager) ctx.getSystemService(
                android.content.Context.TELEPHONY_SERVICE);
        String did = ""; //$NON-NLS-1$
        String simNo = ""; //$NON-NLS-1$
        // getDeviceId runs first, so if it throws, getSimSerialNumber is never called.
        try {
                did += tm.getDeviceId();
                simNo += tm.getSimSerialNumber();
        } catch (final SecurityException e) {
                // Reading them needs the phone state permission, which nothing asks for (and newer
                // systems give them to no ordinary app): both ids then stay empty.
        }
        String androidId = ""; //$NON-NLS-1$
        androidId += android.provider.Settings.Secure
                .getString(ctx.getContentResolver(),
                        android.provider.Settings.Secure.ANDROID_ID);  
        // Derived only from the four identifier strings, so the same values give the same id
        // string on every run.
        final java.util.UUID theUuid =
                new java.util.UUID((long) mac.hashCode() << 32 |
                        androidId.hashCode(),
                        (long) did.hashCode() << 32 | simNo.hashCode());
        final String ebkmid = theUuid.toString();
        String randomUuid = ""; //$NON-NLS-1$
        // Holds the text "null" when the install id could not be read.
        randomUuid += StatisticsReporter.getInstallationId(ctx);
        final String timeRecount = StatisticsReporter.buildTimeRecount(ctx);
        // End collect information
        
        // Start setup request URL
        final java.util.Map<java.lang.String, java.lang.String>
                kvps = new java.util.HashMap<java.lang.String, java.lang.String>();
        final java.util.Map<java.lang.String, java.lang.String>
                commons = new java.util.HashMap<java.lang.String, java.lang.String>();
        commons.put("Software", "SmartQPDFReader"); //$NON-NLS-1$ //$NON-NLS-2$
        commons.put("VersionCode", java.lang.Integer.toString(verCode)); //$NON-NLS-1$
        commons.put("Brand", android.os.Build.BRAND); //$NON-NLS-1$
        commons.put("BuildModel", android.os.Build.MODEL); //$NON-NLS-1$
        commons.put("MACAddress", mac); //$NON-NLS-1$
        commons.put("RouterMACAddress", bssid); //$NON-NLS-1$
        commons.put("DeviceId", did); //$NON-NLS-1$
        commons.put("SimSerialNumber", simNo); //$NON-NLS-1$
        commons.put("AndroidId", androidId); //$NON-NLS-1$
        commons.put("EBKMID", ebkmid); //$NON-NLS-1$
        commons.put("RandomEBKMID", randomUuid); //$NON-NLS-1$
        commons.put("TimeRecount", timeRecount); //$NON-NLS-1$
        commons.put("DataType", "0"); //$NON-NLS-1$ //$NON-NLS-2$
        commons.put("WifiRssi", wifiRssi); //$NON-NLS-1$
        commons.put("WifiSSID", wifiSsid); //$NON-NLS-1$
        commons.put("SystemVersion", //$NON-NLS-1$
                java.lang.Integer.toString(android.os.Build.VERSION.SDK_INT));
        commons.put("mzid", String.valueOf(bid)); //$NON-NLS-1$
        commons.put("mzname", bname); //$NON-NLS-1$
        commons.put("mzpageno", pageNo); //$NON-NLS-1$
        // buildStatisticsUrl appends values unchanged, so each one (model, SSID, book name) is encoded here.
        for (java.util.Map.Entry<String, String> e : commons.entrySet()) {
                e.setValue(DownloadUtil.urlEncode(e.getValue()));
        }
        // Encoding ran before this merge, so whatever addCommonParams adds goes into the URL
        // exactly as returned.
        kvps.putAll(CachePath.addCommonParams(commons, false));
        final java.lang.String url =
                StatisticsReporter.buildStatisticsUrl((java.util.Map) kvps);
        // End setup request URL
        
        // Start send out request
        final com.dalralio.bookstore.listener.NetworkRequest req =
                new com.dalralio.bookstore.listener.NetworkRequest(
                        url, null, null);
        // No listener was passed, so nothing in this class sees the reply or a failure.
        req.start();
        // End send out request
    } // end reportStatistics()

    ///CHECKSTYLE:OFF (Empty method is here for Interface)
    @Override
    public final void onComplete() {
            
    }

} // end class StatisticsReporter
