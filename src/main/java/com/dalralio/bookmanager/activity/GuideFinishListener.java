package com.dalralio.bookmanager.activity;

import android.view.View;

import com.dalralio.bookmanager.view.GuideView;

/**
 * The guide is over: it and the welcome view give way to the main view.
 */
final class GuideFinishListener implements View.OnClickListener {
    final MainActivity mainActivity;
    final GuideView guideView;

    GuideFinishListener(MainActivity mainActivity, GuideView guideView) {
        this.mainActivity = mainActivity;
        this.guideView = guideView;
    }

    @Override
    public final void onClick(final View v) {
        mainActivity.rootView.removeView(guideView);
        mainActivity.removeWelcome();
    }
}
