package com.dalralio.bookmanager.view;

import android.content.Context;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.dalralio.R;
import com.dalralio.bookmanager.AppState;

/**
 * The user guide laid over the welcome screen on the first start of a version; its button
 * finishes it.
 */
public class GuideView extends FrameLayout {

	public GuideView(Context context) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.guide, this, true);
	}

	/**
	 * True until this version has been started once (AppState.markLaunched keeps the version).
	 */
	public static boolean shouldShow(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getInt("launchedversion", -1)
				!= AppState.getVersionCode(context, context.getPackageName());
	}

	public void setOnFinishListener(View.OnClickListener listener) {
		findViewById(R.id.guide_finish).setOnClickListener(listener);
	}
}
