/*
 * Turns result codes from loading the certificate list into toasts on the handler's thread.
 */
package com.dalralio.bookmanager.activity;

import android.os.Handler;
import android.os.Message;

import com.dalralio.R;
import com.dalralio.pdfreader.MessageUtil;

/**
 * 获得授权界面handler类
 * @see CertificateActivity
 */
final class CertificateHandler extends Handler {
    final CertificateActivity activity;

    CertificateHandler(final CertificateActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void handleMessage(final Message msg) {
        // A what of 0 means the load finished: an empty selectedItems shows the empty-list
        // message, otherwise the success message, and the list is redrawn either way. A what of -1
        // shows the empty-list message without a redraw, and other codes are ignored.
        switch (msg.what) {
        case 0:
            if (activity.selectedItems.isEmpty()) {
                MessageUtil.showMessage(activity.activity
                        .getString(R.string.catificate_list_empty),
                        activity.activity);
            } else {
                MessageUtil.showMessage(activity.activity
                        .getString(R.string.catificate_list_success),
                        activity.activity);
            }
            activity.adapter.notifyDataSetChanged();
            break;
        case -1:
            MessageUtil.showMessage(activity.activity.getString(R.string.catificate_list_empty),
                    activity.activity);
            break;
        default:
        }
    }
}
