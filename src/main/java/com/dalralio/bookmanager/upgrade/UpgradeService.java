/*
 * Background worker that fetches upgrade information and compares its version code with the
 * installed one. When the fetched version is newer, it sends message 263 with the change log, the
 * new version and a url array to the handler stored by UpgradeManager. UpgradeManager.getInstance
 * must have run first so that getHandler returns a handler.
 */
package com.dalralio.bookmanager.upgrade;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;

import com.dalralio.bookmanager.AppState;

/**
 * Upgrade Logic Implement
 * 
 */
public class UpgradeService extends IntentService {

    public UpgradeService() {
        super("UpgradeService");
    }

    public static void startUpgrade(Context context) {
        Intent intent = new Intent(context, UpgradeService.class);
        context.startService(intent);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        UpgradeInfo info = AppState.fetchUpgradeInfo(this,
                AppState.getUpgradeUrl());
        String packageName = "com.dalralio";
        int currentVersion = AppState.getVersionCode(this,
                packageName);

        if (currentVersion < info.getVersionCode()) {
            Message msg = new Message();
            msg.what = 263;
            Bundle data = new Bundle();
            data.putString("changelog", info.getChangelog());
            data.putInt("newversion", info.getVersionCode());
            // The second slot is null, so downloadUpdate's check on both entries passes only when
            // the app url is present. The condition repeats the enclosing test and is true
            // whenever this line runs.
            String[] downloadUrls = new String[] {
                    currentVersion < info.getVersionCode() ? info.getUrl()
                            : null, null };
            data.putStringArray("urls", downloadUrls);
            msg.setData(data);
            UpgradeManager.getHandler().sendMessage(msg);
        }
    }
}
