package com.dalralio.bookmanager.activity;

import android.view.View;
import android.widget.AdapterView;

import com.dalralio.bookmanager.AppState;

/**
 * 获得授权界面列表点击监听器
 * @see CertificateActivity
 */
final class CertificateItemClickListener implements
        AdapterView.OnItemClickListener {
    final CertificateActivity activity;

    CertificateItemClickListener(final CertificateActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onItemClick(final AdapterView<?> parent,
            final View view, final int position, final long id) {
        // The position must be a valid index into selectedItems, because getBook reads from that
        // list.
        final String pname = activity.adapter.getBook(position).pname;
        String fileName = "";
        // The empty string is always replaced by the path of the book with that name, which is
        // what gets opened.
        fileName = CertificateActivity.findBookByFileName(activity, pname).getFilePath();
        AppState.openDownload(activity.activity, fileName,
                com.dalralio.bookmanager.active.ActivationManager
                        .getActivationKey());
    }
}
