/*
 * Watches one download-provider row and, once its byte count reaches the total with a success
 * status, opens the downloaded file with the package-archive MIME type so the installer is
 * offered. The static installTriggered flag limits that launch to one across repeated change
 * callbacks, and each new observer clears it.
 */
package com.dalralio.bookmanager.upgrade;

import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;

import com.dalralio.bookmanager.AppState;
import com.dalralio.downloadprovide.DownloadsContract;

import java.io.File;

final class DownloadObserver extends ContentObserver {

    private Uri downloadUri;
    private Context context;

    public DownloadObserver(Handler h, Uri downloadUri, Context context) {
        super(h);
        this.downloadUri = downloadUri;
        this.context = context;
        // Clearing the static flag here gives a new download its own chance to prompt
        // installation, even if an earlier observer already fired.
        installTriggered = false;
    }

    private static boolean installTriggered = false;

    public final void onChange(boolean selfChange) {
        super.onChange(selfChange);
        Cursor cursor = context.getContentResolver().query(downloadUri,
                AppState.DOWNLOAD_COLUMNS, null, null,
                null);
        // Only the first row of the query is examined; a null or empty cursor skips straight to
        // closing.
        if (cursor != null && cursor.moveToFirst()) {
            int currentBytes = cursor
                    .getInt(12);
            int totalBytes = cursor.getInt(11);
            String fileName = cursor.getString(2);
            int status = cursor.getInt(7);
            // Requiring totalBytes > 0 stops a row whose counts are both still 0 from passing as
            // complete, since 0 == 0 would otherwise match.
            if (totalBytes > 0 && currentBytes == totalBytes) {
                // install the package downloaded
                if (DownloadsContract.isStatusSuccess(status) && !installTriggered) {
                    File file = new File(fileName);
                    if (file != null && file.exists()) {
                        // Set before startActivity so later onChange calls for the same finished
                        // row, which keep reporting full byte counts, do not launch the installer
                        // again.
                        installTriggered = true;
                        Uri uri = Uri.fromFile(file);
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.setDataAndType(uri,
                                "application/vnd.android.package-archive");
                        context.startActivity(intent);
                    }
                }
            }
        }
        if (cursor != null) {
            cursor.close();
        }
    }

}
