package com.dalralio.bookmanager.activity;

import android.view.View;

import com.dalralio.R;
import com.dalralio.bookmanager.view.ActionDialog;

/**
 * Storage path row of the More screen: opens the choice of storage, one radio button per path.
 */
final class PathItemClickListener implements View.OnClickListener {
    final MoreActivity activity;

    PathItemClickListener(MoreActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        activity.pathDialog = new ActionDialog(activity);
        activity.pathDialog.setTitle(R.string.more_store_path_title);
        activity.pathDialog.setContentLayout(R.layout.more_store_path);
        activity.radioItems.clear();
        MoreActivity.fillStoreRadioGroup(activity, activity.pathDialog);
        activity.pathDialog.show();
    }
}
