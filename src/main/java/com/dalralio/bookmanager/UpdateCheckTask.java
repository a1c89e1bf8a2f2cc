/*
 * Checks for an app upgrade in the background, and doInBackground compares the installed version
 * code with the fetched upgrade info and posts one of two messages. handleMessage then either
 * opens a dialog with the changelog and update/cancel buttons or shows an "up to date" toast. The
 * Handler is created in the constructor, so it is bound to the constructing thread's Looper, and
 * that thread runs the dialog and toast code.
 */
package com.dalralio.bookmanager;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.TextView;
import android.widget.Toast;

import com.dalralio.R;
import com.dalralio.bookmanager.upgrade.UpgradeInfo;
import com.dalralio.bookmanager.view.ActionDialog;
import com.dalralio.bookmanager.view.ProgressDialogTask;

public final class UpdateCheckTask extends ProgressDialogTask implements Handler.Callback{
	private Handler handler = null;
	Context context = null;
	public UpdateCheckTask(Context context) {
		super(context, R.string.checkupdating, R.string.checkupdatefail);
		this.context = context;
		handler = new Handler(this);
	}

	@Override
	public final void onTaskFinished() {
	}

	@Override
	public final Object doInBackground(Object[] params) {
		UpgradeInfo upgradeInfo = AppState.fetchUpgradeInfo(this.context, AppState.getUpgradeUrl());
		// 先得到版本信息
		int old_version = AppState.getVersionCode(this.context, "com.dalralio");
		// Only a strictly greater fetched code counts as newer; an equal code gives the up-to-date
		// message.
		if (old_version < upgradeInfo.getVersionCode()) {
			Message msg = new Message();
			// 263: a newer version is available
			msg.what = 263;
			Bundle b = new Bundle();
			b.putString("changelog", upgradeInfo.getChangelog());
			// 更新url信息
			String[] urls = new String[2];
			if (old_version < upgradeInfo.getVersionCode()) {
				urls[0] = upgradeInfo.getUrl();
			}
			// Only the first slot is filled with the download URL; the second slot stays null.
			b.putStringArray("urls", urls);
			b.putInt("newversion", upgradeInfo.getVersionCode());
			msg.setData(b);
			handler.sendMessage(msg);
		} else {
			Message msg = new Message();
			// 264: already up to date
			msg.what = 264;
			handler.sendMessage(msg);
		}
		return Boolean.valueOf(true);
	}

	@Override
	public final boolean handleMessage(Message msg) {
		switch (msg.what) {
		case 263:
			// 更新文件列表和change-log
			final String[] urls = msg.getData().getStringArray("urls");
			String changeLog = msg.getData().getString("changelog");
			// 弹出更新窗口
			// 准备UI
			final ActionDialog updating = new ActionDialog(this.context);
			updating.setTitle(R.string.upgrade_find_msg);
			updating.setContentLayout(R.layout.upgrade_dialog_content);
			// 得到changelog文本框
			TextView changelog = (TextView) updating.findViewById(R.id.change_log);
			changelog.setText(changeLog);
			// 设置两个按钮
			updating.setPositiveButton(R.string.to_update_now, new UpdateDownloadClickListener(
					this.context, urls));
			updating.setNegativeButton(R.string.not_update, new UpdateCancelClickListener(this.context));
			// 显示窗口
			updating.show();
			break;
		case 264:
			// 没有需要更新的软件
			Toast.makeText(this.context, R.string.top_for_not_update,
					Toast.LENGTH_SHORT).show();
			break;
		}
		// Returning false lets the Handler run its own handleMessage after this callback.
		return false;
	}
}
