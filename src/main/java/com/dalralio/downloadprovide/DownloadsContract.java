package com.dalralio.downloadprovide;

import android.net.Uri;

/**
 * Names of the platform download provider that UpgradeManager falls back to: the table of the
 * caller's own downloads and the meaning of its status column (HTTP-like codes, 2xx = done).
 */
public final class DownloadsContract {

    public static final Uri CONTENT_URI = Uri.parse("content://downloads/my_downloads");

    public static boolean isStatusSuccess(int status) {
        return status >= 200 && status < 300;
    }
}
