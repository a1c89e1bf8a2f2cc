/*
 * Keeps the context and handler used for app upgrades in static fields and starts an update
 * download. getInstance stores them on its first call and schedules one task after 5 seconds, and
 * it schedules a different task on each later call. getHandler hands the stored handler to other
 * classes such as UpgradeService. downloadUpdate checks free space, reports device details on a
 * background thread and then tries to open the app url in a viewer. Only if that launch throws
 * does it enqueue the package with the download provider and attach a DownloadObserver to it.
 */
package com.dalralio.bookmanager.upgrade;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.StatFs;

import com.dalralio.R;
import com.dalralio.bookmanager.AppState;
import com.dalralio.downloadprovide.DownloadsContract;
import com.dalralio.pdfreader.PdfReaderApplication;

/**
 * For app upgrade.<BR>
 * 
 * 1. call getInstance()<BR>
 * 2. call downloadUpdate()<BR>
 * 3. call getHandler() to send messages.
 * 
 */
public final class UpgradeManager {

    public static UpgradeManager instance = null;

    public static Context context = null;

    private static Handler handler = null;

    /**
     * Writes the static fields, so every static method works with what the first getInstance call
     * supplied.
     */
    private UpgradeManager(Context context, Handler handler) {
        UpgradeManager.context = context;
        UpgradeManager.handler = handler;
    }

    public static Handler getHandler() {
        return handler;
    }

    /**
     * Synchronized on the class so that two concurrent first calls cannot both create an instance.
     */
    public static synchronized UpgradeManager getInstance(Context context,
            Handler handler) {
        // Later calls keep the first context and handler; the handler passed in is then used only
        // to post the delayed task.
        if (instance == null) {
            instance = new UpgradeManager(context, handler);
            handler.postDelayed(new StartupTask(), 5000);
        } else {
            handler.postDelayed(new RepeatTask(), 5000);
        }

        return instance;
    }

    /**
     * 10 * 1024 * 1024 = 10,485,760 bytes of free storage are required before a download starts.
     */
    private static long minFreeSpace = 10 * 1024 * 1024;

    static long pendingDownloadId;

    /**
     * @param downloadUrls
     *            url of packages to be downloaded. The index mapping is:
     *            0->app
     * @return false if free space is too low or no url is given
     */
    public static boolean downloadUpdate(String[] downloadUrls) {
        String path = AppState.getStorageRoot();
        if (path != null) {
            StatFs stat = new StatFs(path);
            long blockSize = stat.getBlockSize();
            long availableBlocks = stat.getAvailableBlocks();
            // Free bytes are the block size times the available blocks. For example, 4096-byte
            // blocks with 2,000 free give 8,192,000 bytes, which is below the limit, so the
            // download is refused.
            if (blockSize * availableBlocks < minFreeSpace) {
                return false;
            }

            if (downloadUrls == null) {
                return false;
            }

            if (downloadUrls[0] == null && downloadUrls[1] == null) {
                return false;
            }

            // send device info to server
            new Thread(new UpgradeReporter(context)).start();

            Uri uri = null;
            Context appcontext = context;

            String url = downloadUrls[0];

            if (url != null) {
                String className = "";

                // The download title comes from one of two app-name strings chosen by device type.
                // Any other type leaves it empty, so the hint becomes just ".apk" in the download
                // path.
                if (PdfReaderApplication.deviceType == PdfReaderApplication.TYPE_LOW_END) {
                    className = appcontext.getText(R.string.app_name_own)
                            .toString();
                } else if (PdfReaderApplication.deviceType == PdfReaderApplication.TYPE_HIGH_END) {
                    className = appcontext.getText(R.string.app_name_public)
                            .toString();
                }

                // ACTION_VIEW hands the url to whatever app handles it. The download-provider path
                // below is used only when this launch throws, for example when no activity matches
                // the url.
                try {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(url));
                    appcontext.startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();

                    ContentValues values = new ContentValues();
                    values.put("uri", url);
                    values.put("visibility", 0);
                    values.put("destination", 5);
                    values.put("mimetype",
                            "application/vnd.android.package-archive");
                    values.put(
                            "hint",
                            AppState.getDownloadPath()
                                    + className + ".apk");
                    values.put("title", className);
                    uri = appcontext
                            .getContentResolver()
                            .insert(
                                    DownloadsContract.CONTENT_URI,
                                    values);

                    // new Handler() binds to the calling thread's looper, so this path needs a
                    // thread with a looper for the observer's callbacks to be delivered.
                    Handler h = new Handler();
                    DownloadObserver observer = new DownloadObserver(h, uri,
                            appcontext);

                    // Passing true also delivers changes made to URIs beneath this row's URI.
                    appcontext.getContentResolver().registerContentObserver(
                            uri, true, observer);
                }
            }

            uri = null;

            // true means a download was started or handed off, not that it finished.
            return true;
        }

        return false;
    }

}
