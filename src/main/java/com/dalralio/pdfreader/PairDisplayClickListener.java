/*
 * Switches the document view's display mode after setting screen orientation. Documents with one
 * page or fewer get only a tip; otherwise the tabs hide first.
 */
package com.dalralio.pdfreader;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.view.View;

import com.dalralio.R;

final class PairDisplayClickListener implements View.OnClickListener {
	final MenuPanel panel;

	PairDisplayClickListener(MenuPanel menuPanel) {
		this.panel = menuPanel;
	}

	public void onClick(View v) {

		if (this.panel.documentView.getPageCount() <= 1) {
			MessageUtil.showMessage(
					this.panel.getString(R.string.pair_page_display_model_tips_not_suport),
					this.panel.context);
			return;
		}

		this.panel.setTabVisible(false);

		// Leaving model 0 forces landscape; from any other model orientation follows the screen
		// setting: 0 sensor, 1 portrait, 2 landscape.
		if (AppSettings.getSettingInstanse().getmPageDisplayModel() == 0) {
			((Activity) this.panel.context).setRequestedOrientation(
					ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE); 
		} else {
			switch (AppSettings.getSettingInstanse().getScreenStatus()) {
			case 0:
				((Activity) this.panel.context).setRequestedOrientation(
						ActivityInfo.SCREEN_ORIENTATION_SENSOR);
				break;
			case 1:
				((Activity) this.panel.context).setRequestedOrientation(
						ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				break;
			case 2:
				((Activity) this.panel.context).setRequestedOrientation(
						ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
				break;
			// Any other screen setting returns without toggling the mode, with the tabs already
			// hidden.
			default:
				return;
			}
		}
		this.panel.documentView.toggleDisplayMode();
	}
}
