package com.dalralio.bookmanager.activity;

import android.text.TextUtils;
import android.view.View;

import com.dalralio.R;
import com.dalralio.bookmanager.active.FileNames;

/**
 * A storage path chosen in the path dialog (the button's tag is the path): saved as "autostore" in
 * the "customer" preferences, where downloads and covers look for it, and shown on the More screen.
 */
final class RadioClickListener implements View.OnClickListener {
    final MoreActivity activity;

    RadioClickListener(MoreActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        String path = (String) v.getTag();
        activity.getSharedPreferences("customer", 0).edit().putString("autostore", path).commit();
        String name = FileNames.getDisplayName(path);
        activity.storePath = TextUtils.isEmpty(name) ? activity.getString(R.string.refresh_sdcard_noexist) : name;
        activity.storePathTip.setText(activity.storePath);
        if (activity.pathDialog != null) {
            activity.pathDialog.dismiss();
        }
    }
}
