/*
 * Pulls the bookmark list from the server and copies changed page numbers and pictures into the
 * local books table through the content provider. requestBookmarks builds the URL and starts a
 * NetworkRequest with this object as its DataListener. onData parses the reply into the
 * syncResponse field, then walks each local row whose _mark1 is not '0' and hands it to
 * updateBookmark, which matches it against the parsed items. syncResponse is the only state the
 * two methods share, so updateBookmark relies on onData storing the list first. onComplete does
 * nothing, and no caller is notified.
 */
package com.dalralio.bookstore.action;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import com.dalralio.bookmanager.BooksDBProvider;
import com.dalralio.bookmanager.active.ActivationUtil;
import com.dalralio.bookstore.model.BookmarkItem;
import com.dalralio.bookstore.model.BookmarkList;
import com.dalralio.bookstore.listener.DataListener;
import com.dalralio.bookstore.listener.NetworkRequest;
import com.dalralio.bookstore.parser.ResponseUtil;
import com.dalralio.bookstore.request.BookmarkSyncRequest;
import com.dalralio.bookstore.cache.CachePath;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class BookmarkSyncAction
    implements DataListener
{

    private static final String TAG = BookmarkSyncAction.class.getSimpleName();
    private NetworkRequest task;
    /**
     * Parsed reply of the latest sync. It stays null until onData runs and is replaced on every
     * reply.
     */
    private BookmarkList syncResponse;
    private BookmarkSyncRequest request;
    private Context context;

    public BookmarkSyncAction(Context context)
    {
        syncResponse = null;
        request = new BookmarkSyncRequest();
        this.context = context;
    }

    // Copies the server's page number and picture of the matching book onto the local row
    private void updateBookmark(int id, int bookId, int pageNo, String picUri)
    {
        try
        {
            for (BookmarkItem bookmarkitem : (ArrayList<BookmarkItem>)syncResponse.items)
            {
                // A row is rewritten when the book id matches and the page differs, the local
                // picture is null, or the pictures differ. Example: local page 12 with picture p
                // against server page 15 with p updates the row to 15 and removes no file. Every
                // matching item is applied in turn, so with duplicate book ids the last one wins.
                if (bookId == Integer.parseInt(bookmarkitem.bookId)
                        && (pageNo != Integer.parseInt(bookmarkitem.pageNo) || picUri == null || !picUri.equals(bookmarkitem.picUri)))
                {
                    // The old picture's file is only marked for removal when the JVM exits, not
                    // deleted at once.
                    if (picUri != null && !picUri.equals(bookmarkitem.picUri))
                        (new File("mnt/sdcard/Books/screen/" + ActivationUtil.toFileName(picUri))).deleteOnExit();
                    // The row's _id is appended to the currentTable URI, so the update targets
                    // that one row.
                    Uri uri = Uri.withAppendedPath(Uri.parse("content://com.dalralio.bookmanager.BooksDBProvider/currentTable"), "" + id);
                    ContentValues contentvalues = new ContentValues();
                    contentvalues.put("_mark2", Integer.valueOf(Integer.parseInt(bookmarkitem.pageNo)));
                    contentvalues.put("_mark3", bookmarkitem.picUri);
                    context.getContentResolver().update(uri, contentvalues, null, null);
                    String tag = TAG;
                }
            }
        }
        catch (Exception exception)
        {
            // A non-numeric bookId or pageNo from the server throws in the loop, which ends the
            // scan of the remaining items for this row but not the outer cursor loop.
            exception.printStackTrace();
        }
    }

    @Override
    public final void onComplete()
    {
    }

    @Override
    public final void onData(byte data[])
    {
        try
        {
            // The parse result is cast to BookmarkList. A wrong type throws, lands in the outer
            // catch and is only logged.
            syncResponse = (BookmarkList)ResponseUtil.parse(data, request);
            if (syncResponse != null && syncResponse.items != null && !syncResponse.items.isEmpty())
            {
                Cursor cursor = null;
                try
                {
                    // Only rows with _mark1 other than '0' are read, in descending _mark1 order.
                    cursor = context.getContentResolver().query(BooksDBProvider.CONTENT_URI, BooksDBProvider.PROJECTION, "_mark1!='0'", null, "_mark1 desc");
                    if (cursor != null)
                    {
                        if (cursor.moveToFirst())
                        {
                            do
                            {
                                // Columns are read by position, so the indexes must follow the
                                // order of BooksDBProvider.PROJECTION or updateBookmark gets the
                                // wrong values.
                                int id = cursor.getInt(0);
                                String name = cursor.getString(1);
                                int bookId = cursor.getInt(2);
                                int pageNo = cursor.getInt(3);
                                String picUri = cursor.getString(4);
                                String tag = TAG;
                                updateBookmark(id, bookId, pageNo, picUri);
                            } while (cursor.moveToNext());
                        }
                    }
                }
                catch (Exception exception)
                {
                    exception.printStackTrace();
                }
                finally
                {
                    // Closing in finally releases the cursor even when a row throws.
                    if (cursor != null)
                        cursor.close();
                }
            }
        }
        catch (Exception exception)
        {
            Log.d(TAG, exception.toString());
        }
    }

    public final void requestBookmarks()
    {
        Map params = new HashMap();
        params.putAll(CachePath.addCommonParams(null, false));
        String url = request.buildUrl(params, false);
        // Each call replaces task with a new request, and the reply reaches onData on this
        // instance.
        task = new NetworkRequest(url, this, null);
        task.start();
    }
}
