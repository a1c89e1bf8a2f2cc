/*
 * The books to upload are copied from the NetDiskPage singleton into this dialog's own list when
 * it is built. The message names them one per line. OK hands that same list to NetDiskPage.upload.
 */
package com.dalralio.bookmanager.netdisk;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.dalralio.R;
import com.dalralio.bookmanager.folderlist.BookItem;

import java.util.ArrayList;

/**
 * Asks before an upload to the net disk, naming the books: mode 16 the single selected book, 17
 * the selected books. OK starts the upload.
 */
public final class NetDiskSelectDialog extends AlertDialog implements DialogInterface.OnClickListener {
    private final ArrayList items = new ArrayList();

    public NetDiskSelectDialog(Context context, int mode) {
        super(context);
        NetDiskPage page = NetDiskPage.getInstance(context);
        // Mode 16 with no selectedFile falls back to selectedFiles, as does any other mode. If
        // both are null the list stays empty, and OK then queues an upload job that only lists the
        // files again.
        if (mode == 16 && page.selectedFile != null) {
            items.add(page.selectedFile);
        } else if (page.selectedFiles != null) {
            items.addAll(page.selectedFiles);
        }
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < items.size(); i++) {
            names.append(((BookItem) items.get(i)).getFileName()).append('\n');
        }
        setTitle(R.string.netdisk_upload_title);
        // trim drops the newline after the last name, so "a.pdf\nb.pdf\n" is shown as
        // "a.pdf\nb.pdf".
        setMessage(names.toString().trim());
        setButton(BUTTON_POSITIVE, context.getString(android.R.string.ok), this);
        setButton(BUTTON_NEGATIVE, context.getString(android.R.string.cancel), (DialogInterface.OnClickListener) null);
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // This dialog is registered only on the positive button, and the check keeps any other
        // button from starting an upload.
        if (which == BUTTON_POSITIVE) {
            NetDiskPage.getInstance(getContext()).upload(items);
        }
    }
}
