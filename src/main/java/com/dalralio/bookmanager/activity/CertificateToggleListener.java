package com.dalralio.bookmanager.activity;

import android.view.View;

/**
 * 获得授权界面按钮点击监听器类
 * @see CertificateActivity
 */
final class CertificateToggleListener implements View.OnClickListener {
    final CertificateActivity activity;

    CertificateToggleListener(final CertificateActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(final View v) {
        // The flag is flipped before the call, so setAllSelected gets the new value. The list is
        // redrawn afterwards so the rows reflect it.
        activity.firstLoad = !activity.firstLoad;
        CertificateActivity.setAllSelected(activity, activity.firstLoad);
        activity.adapter.notifyDataSetChanged();
    }
}
