/*
 * Offers screen rotation choices. Tapping an item saves a screen status, sets the requested
 * orientation on the host activity, applies the settings, notifies the application's listeners and
 * closes the dialog. The context must be an Activity whose application is a PdfReaderApplication.
 */
package com.dalralio.pdfreader.view;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.dalralio.R;
import com.dalralio.pdfreader.AppSettings;
import com.dalralio.pdfreader.PdfReaderApplication;
import com.dalralio.pdfreader.adapter.ScreenRotateAdapter;

/**
 * This class is the rotate page dialog.
 *
 */
public final class RotatePageDialog extends LayoutDialog implements AdapterView.OnItemClickListener {
    /** Listview for rotate page direction. */
    private ListView  listView;
    
    /** App settings for application. */
    private AppSettings  settings;
    
    /** Pdf reader application. */
    private PdfReaderApplication  app;

    /** Context of application. */
    private Context  context;

    /**
     * Constructor.
     * @param context Context of application.
     */
    public RotatePageDialog(Context context) {
        super(context, R.layout.rotate_page_dialog);
        
        this.context = context;
        app = (PdfReaderApplication)context.getApplicationContext();
        settings = AppSettings.getSettingInstanse();

        listView = (ListView) findViewById(R.id.turn_page_radiogroup);
        listView.setAdapter(new ScreenRotateAdapter(context));
        listView.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView arg0, View arg1, int position, long arg3) {
       // Position 0 saves status 0 with SCREEN_ORIENTATION_SENSOR (4), position 1 saves status 2
       // with landscape (0), and position 2 saves status 1 with portrait (1). Status values do not
       // equal positions.
       switch (position) {
        case 0: {
            // screen follow sensor
            settings.setScreenStatus(0);
            ((Activity)context).setRequestedOrientation(4);
            break;
        }        
        case 1: {
            // screen landscape 
            settings.setScreenStatus(2);
            ((Activity)context).setRequestedOrientation(0);
            break;
        }
        case 2: {
            // screen portrait 
            settings.setScreenStatus(1);
            ((Activity)context).setRequestedOrientation(1);
            break;
        }
        default: {
            // Any other position returns without saving, notifying or dismissing.
            return;
        }
      }
       // Runs only after the status is saved, so the rotation logic and the listeners see the new
       // choice.
       settings.sensorAppRotate();
       app.notifyListeners();
       dismiss();
     }

}
