/*
 * Starts or stops the scan on the shelf page, page 0, from one button.
 */
package com.dalralio.bookmanager.activity;

import android.view.View;
import android.widget.TextView;

import com.dalralio.R;
import com.dalralio.bookmanager.view.BookShelfView;

final class MainScanButtonListener implements View.OnClickListener {
    final MainActivity mainActivity;
    final TextView textView;

    MainScanButtonListener(MainActivity mainActivity, TextView textView) {
        this.mainActivity = mainActivity;
        this.textView = textView;
    }

    @Override
    public final void onClick(final View v) {
        // Page 0 is cast to BookShelfView. While it is scanning, the scan stops and the label goes
        // back to the scan text; otherwise startScan is called and this listener leaves the label
        // alone.
        BookShelfView shelfView = (BookShelfView)mainActivity.viewPageManager.getPage(0);
        if (shelfView.getScanner().isScanning()) {
            shelfView.getScanner().stop();
            textView.setText(R.string.intelligent_scan);
        } else {
            shelfView.startScan();
        }

    }
}
