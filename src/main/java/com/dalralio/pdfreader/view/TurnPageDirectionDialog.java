/*
 * Saves the tapped list position as the turn-page direction setting, notifies the application's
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
import com.dalralio.pdfreader.adapter.TurnPageDirAdapter;

/**
 * This class is to turn page direction dialog.
 *
 */
public final class TurnPageDirectionDialog extends LayoutDialog implements AdapterView.OnItemClickListener {
    /** Listview for turn page direction. */
    private ListView  listView;
    
    /** App settings for application. */
    private AppSettings  settings;
    
    /** Pdf reader application. */
    private PdfReaderApplication  app;

    /**
     * Constructor.
     * @param context Context of application.
     */
    public TurnPageDirectionDialog(Context context) {
        super(context, R.layout.turn_page_dir_dialog);
        
        app = (PdfReaderApplication)context.getApplicationContext();
        settings = AppSettings.getSettingInstanse();

        listView = (ListView) findViewById(R.id.turn_page_dir_radiogroup);
        listView.setAdapter(new TurnPageDirAdapter(context));
        listView.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView arg0, View arg1, int position, long arg3) {
        // The position is stored unchanged, so the row order of TurnPageDirAdapter decides each
        // stored value.
        settings.setTurnPageDirectionStatus(position);        
        app.notifyListeners();
        dismiss();
    }

}
