/*
 * Settings screen that lists options through SettingsListAdapter and opens one of five option
 * dialogs for the tapped row. onCreate must run first: it reads the screen width, registers with
 * the application so notifyListeners can refresh the list, applies the saved orientation and
 * builds every dialog. Each dialog is sized from the screen width before it is shown and again on
 * a configuration change. Settings are stored on pause, and the screen timeout is reapplied on
 * resume.
 */
package com.dalralio.pdfreader;

import android.app.Dialog;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.dalralio.R;
import com.dalralio.bookmanager.activity.FatherActivity;
import com.dalralio.pdfreader.adapter.SettingsListAdapter;
import com.dalralio.pdfreader.view.RotatePageDialog;
import com.dalralio.pdfreader.view.ScreenTimeoutDialog;
import com.dalralio.pdfreader.view.ShowPageDialog;
import com.dalralio.pdfreader.view.TurnPageDialog;
import com.dalralio.pdfreader.view.TurnPageDirectionDialog;

public class SettingActivity extends FatherActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener, ReaderListener {

	private PdfReaderApplication app;

	private SettingsListAdapter settingsAdapter;

	private int screenWidth;

	private ImageView backButton;

	private ListView listView;

	private RotatePageDialog screenRotateDialog;
	private ScreenTimeoutDialog screenTimeoutDialog;
	private TurnPageDialog verticalScrollDialog;
	private ShowPageDialog displayModeDialog;
	private TurnPageDirectionDialog turnPageDialog;

	@Override
	public final void refreshAdapter() {
		settingsAdapter.notifyDataSetChanged();
	}

	public void onClick(View v) {
		if (v == backButton) {
			finish();
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		DisplayMetrics metric = new DisplayMetrics();
		Display display = getWindowManager().getDefaultDisplay();
		display.getMetrics(metric);
		// The width comes from the display rather than from the metrics filled above. It is
		// refreshed here so that, after rotation, every dialog is resized, whether it is showing
		// or not.
		this.screenWidth = display.getWidth();
		applyDialogWidth(verticalScrollDialog);
		applyDialogWidth(turnPageDialog);
		applyDialogWidth(displayModeDialog);
		applyDialogWidth(screenRotateDialog);
		applyDialogWidth(screenTimeoutDialog);
		super.onConfigurationChanged(newConfig);
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.more_setting);
		DisplayMetrics metric = new DisplayMetrics();
		Display display = this.getWindowManager().getDefaultDisplay();
		display.getMetrics(metric);
		this.screenWidth = display.getWidth();
		this.app = (PdfReaderApplication) getApplicationContext();
		this.app.addListener(this);
		this.backButton = (ImageView) findViewById(R.id.more_back);
		this.backButton.setOnClickListener(this);
		this.listView = (ListView) this.findViewById(R.id.list);
		this.settingsAdapter = new SettingsListAdapter(this);
		this.listView.setAdapter(this.settingsAdapter);
		this.listView.setOnItemClickListener(this);
		// Maps the saved status to platform orientation constants: status 0 gives 4 (sensor), 1
		// gives 1 (portrait) and 2 gives 0 (landscape). Any other value keeps the default
		// orientation.
		switch (AppSettings.getSettingInstanse().getScreenStatus()) {
		case 0:
			this.setRequestedOrientation(4);
			break;
		case 1:
			this.setRequestedOrientation(1);
			break;
		case 2:
			this.setRequestedOrientation(0);
			break;
		default:
			break;
		}
		screenRotateDialog = new RotatePageDialog(
				SettingActivity.this);
		screenTimeoutDialog = new ScreenTimeoutDialog(
				SettingActivity.this);
		verticalScrollDialog = new TurnPageDialog(
				SettingActivity.this);
		turnPageDialog = new TurnPageDirectionDialog(
				SettingActivity.this);
		displayModeDialog = new ShowPageDialog(
				SettingActivity.this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with addListener in onCreate, so the application stops notifying this screen once
		// it is destroyed.
		this.app.removeListener(this);
	}

	public void onItemClick(AdapterView parent, View view, int position, long id) {
		// Adapter items are string resource ids boxed as Integer. An id not listed here opens no
		// dialog.
		switch (((Integer) this.settingsAdapter.getItem(position)).intValue()) {
		case R.string.display_mode:
			applyDialogWidth(displayModeDialog);
			displayModeDialog.show();
			break;
		case R.string.screen_rotate:
			applyDialogWidth(screenRotateDialog);
			screenRotateDialog.show();
			break;
		case R.string.vertival_scroll:
			applyDialogWidth(verticalScrollDialog);
			verticalScrollDialog.show();
			break;
		case R.string.screen_timeout:
			applyDialogWidth(screenTimeoutDialog);
			screenTimeoutDialog.show();
			break;
		case R.string.turn_page_dir:
			applyDialogWidth(turnPageDialog);
			turnPageDialog.show();
			break;
		}
	}

	public void onPause() {
		// Settings changed in the dialogs are written out each time this screen leaves the
		// foreground.
		AppSettings.getSettingInstanse().storeSettingStatus();
		super.onPause();
	}

	private void applyDialogWidth(Dialog dialog) {
		Window dlgWindow = dialog.getWindow();
		WindowManager.LayoutParams lp = dlgWindow.getAttributes();
		// Dialogs take 8/9 of a screen width up to 480 and 7/8 of a wider one. For example, 480
		// gives 426 after truncation, and 720 gives 630.
		if (screenWidth <= 480) {
			lp.width = (int) (screenWidth * 0.8888889F);
		} else {
			lp.width = (int) (screenWidth * 0.875F);
		}
		dlgWindow.setAttributes(lp);
	}

	@Override
	protected void onResume() {
		super.onResume();
		AppSettings.getSettingInstanse().resetScreenTimeOut();
	}
}
