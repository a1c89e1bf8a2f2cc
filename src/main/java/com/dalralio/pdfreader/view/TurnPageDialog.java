/*
 * Switches a turn-page setting on or off from a two-option list, then notifies the application's
 * listeners and closes the dialog.
 */
package com.dalralio.pdfreader.view;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.dalralio.R;
import com.dalralio.pdfreader.AppSettings;
import com.dalralio.pdfreader.PdfReaderApplication;
import com.dalralio.pdfreader.adapter.TurnPageModeAdapter;

/**
 * This class is to turn page dialog.
 *
 */
public final class TurnPageDialog extends LayoutDialog implements AdapterView.OnItemClickListener {
    /** Listview for turn page modes. */
    private ListView  listView;
    
    /** App settings for application. */
    private AppSettings  settings;
    
    /** Pdf reader application. */
    private PdfReaderApplication  app;

    /**
     * Constructor.
     * @param context Context of application.
     */
    public TurnPageDialog(Context context) {
        super(context, R.layout.turn_page_dialog);
        
        app = (PdfReaderApplication)context.getApplicationContext();
        settings = AppSettings.getSettingInstanse();

        listView = (ListView) findViewById(R.id.turn_page_radiogroup); 
        listView.setAdapter(new TurnPageModeAdapter(context));
        listView.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView arg0, View arg1, int position, long arg3) {
        // Position 0 enables the setting. Every other position, including out-of-range ones,
        // disables it.
        if (position == 0) {
            settings.setTurnPageStatus(true);
        } else {
            settings.setTurnPageStatus(false);
        }
        app.notifyListeners();
        dismiss();
    }

}
