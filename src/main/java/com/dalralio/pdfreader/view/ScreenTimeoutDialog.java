/*
 * Lists screen timeout options. Tapping one saves a timeout state, applies it through the
 * settings, notifies the application's listeners and closes the dialog.
 */
package com.dalralio.pdfreader.view;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.dalralio.R;
import com.dalralio.pdfreader.AppSettings;
import com.dalralio.pdfreader.PdfReaderApplication;
import com.dalralio.pdfreader.adapter.ScreenTimeoutAdapter;

/**
 * This class is the screen timeout dialog.
 *
 */
public final class ScreenTimeoutDialog extends LayoutDialog implements AdapterView.OnItemClickListener {
    /** Listview for screen timeout options. */
    private ListView  listView;
    
    /** App settings for application. */
    private AppSettings  settings;
    
    /** Pdf reader application. */
    private PdfReaderApplication  app;

    /**
     * Constructor.
     * @param context Context of application.
     */
    public ScreenTimeoutDialog(Context context) {
        super(context, R.layout.screen_timeout_dialog);
        app = (PdfReaderApplication)context.getApplicationContext();
        settings = AppSettings.getSettingInstanse();

        listView = (ListView) findViewById(R.id.turn_page_radiogroup);
        listView.setAdapter(new ScreenTimeoutAdapter(context));
        listView.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView ad, View view, int position, long arg3) {
        // Positions 0–3 map to states 1–4, one above the position. Any other position returns
        // early and leaves the dialog open with nothing saved.
        int timeOutState = 1;
        switch (position) {
        case 0: {
            timeOutState = 1;
            break;
        }
        case 1: {
            timeOutState = 2;
            break;
        }
        case 2: {
            timeOutState = 3;
            break;
        }
        case 3: {
            timeOutState = 4;
            break;
        }
        default: {
            return;
        }
        }
        // The state is saved before screenTimeOutChange and the listener notification, so both see
        // the new value.
        settings.setTimeOutStatus(timeOutState);
        settings.screenTimeOutChange();
        app.notifyListeners();
        dismiss();
    }

}
