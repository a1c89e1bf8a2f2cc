/*
 * Lets the user choose a page display mode. The choice is saved as a float status, the application
 * is marked ready and notified, and the dialog closes. The first option is refused while the page
 * display model is 1.
 */
package com.dalralio.pdfreader.view;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.dalralio.R;
import com.dalralio.pdfreader.AppSettings;
import com.dalralio.pdfreader.PdfReaderApplication;
import com.dalralio.pdfreader.MessageUtil;
import com.dalralio.pdfreader.adapter.DisplayModeAdapter;

/**
 * This class is to show page dialog.
 *
 */
public final class ShowPageDialog extends LayoutDialog implements AdapterView.OnItemClickListener {
    /** Listview for page display modes. */
    private ListView  listView;
    
    /** App settings for application. */
    private AppSettings  settings;
    
    /** Pdf reader application. */
    private PdfReaderApplication  app;
    
    /** Context for pdf reader application. */
    private Context context;

    /**
     * Constructor.
     * @param context Context of application.
     */
    public ShowPageDialog(Context context) {
        super(context, R.layout.show_page_dialog);
        
        this.context = context;

        app = (PdfReaderApplication)context.getApplicationContext();
        settings = AppSettings.getSettingInstanse();

        listView = (ListView) findViewById(R.id.turn_page_radiogroup);
        listView.setAdapter(new DisplayModeAdapter(context));
        listView.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView arg0, View arg1, int position, long arg3) {
        // With display model 1, position 0 shows a tip and returns, keeping the dialog open.
        // Otherwise position 0 stores -3.0F and any other position stores -2.0F.
        if (position == 0) {
            if (AppSettings.getSettingInstanse().getmPageDisplayModel() == 1) {
                String text = context.getString(R.string.pair_page_display_model_tips);
                MessageUtil.showMessage(text, context);
                return;
            }
            settings.setDisplayModeStatus(-3.0F);
            // The application is marked ready before notifyListeners runs below.
            app.setReady(true);
        } else {
            settings.setDisplayModeStatus(-2.0F);
            app.setReady(true);
        }
        
        app.notifyListeners();
        dismiss();
    }

}
