package com.dalralio.bookmanager.activity;

import android.view.View;

import com.dalralio.R;
import com.dalralio.pdfreader.MessageUtil;

/**
 * 获得授权界面下载按钮点击监听器
 * @see CertificateActivity
 */
final class CertificateDownloadListener implements View.OnClickListener {
    final CertificateActivity activity;

    CertificateDownloadListener(final CertificateActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(final View v) {
        // The toast and the list refresh happen only when downloadSelected returns true. On false,
        // nothing is shown.
        if (CertificateActivity.downloadSelected(activity)) {
            MessageUtil.showMessage(
                    activity.activity
                            .getString(R.string.catificate_download_start),
                    activity.activity);
            // This tells the list its current rows are no longer valid. A plain change notice is
            // not enough here.
            activity.adapter.notifyDataSetInvalidated();
        }
    }
}
