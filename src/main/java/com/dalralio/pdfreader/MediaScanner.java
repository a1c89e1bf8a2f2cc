/*
 * Wraps a media scanner connection that connects as soon as it is built. Scan requests succeed
 * only after the asynchronous connected callback has set the connected flag.
 */
package com.dalralio.pdfreader;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;

public final class MediaScanner implements MediaScannerConnection.MediaScannerConnectionClient {
    private MediaScannerConnection scanner;

    private boolean scanCompleted=false;

    private boolean connected=false;

    public MediaScanner(Context context) {
        this.scanner = new MediaScannerConnection(
                context, this);
        this.scanner.connect();
    }

    public final boolean scanFile(String path) {
        boolean scanFlag = false;
        // Before the connection is up, the request is dropped rather than queued, and false tells
        // the caller it did not go out.
        if (connected) {
            scanCompleted = false;
            scanner.scanFile(path, null);
            scanFlag = true;
        }
        return scanFlag;
    }

    @Override
    public final void onMediaScannerConnected() {
        this.connected = true;
    }

    @Override
    public final void onScanCompleted(String path, Uri uri) {
        scanCompleted = true;
    }

}
