/*
 * Handles messages for the reader controller; only code 1 is acted on, and every other code is
 * ignored.
 */
package com.dalralio.pdfreader;

import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;

final class BrightnessHandler extends Handler {
	final PdfReaderController activity;
	
	BrightnessHandler(PdfReaderController controller) {
		this.activity = controller;
	}

	@Override
	public final void handleMessage(Message message) {
		switch (message.what) {
		default:
			break;
		case 1:
			// close the dialog and store the current window brightness
			if (this.activity.lightPopup != null && this.activity.lightPopup.isShowing()) {
				// A failure while dismissing is swallowed, so the brightness below is still saved.
				try {
					this.activity.lightPopup.dismiss();
				}
				catch(Exception e){
					
				}
			}
			// commit writes synchronously, so the value is stored before the handler returns.
			PreferenceManager.getDefaultSharedPreferences(this.activity.activity).edit()
	        	.putFloat("screen_light", this.activity.activity.getWindow().getAttributes().screenBrightness).commit();
			break;
		}

	}
}
