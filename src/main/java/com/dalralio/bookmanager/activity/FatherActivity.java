/*
 * Base activity for the app's screens: each one registers with PdfReaderApplication when created
 * and reapplies the window brightness on every resume.
 */
package com.dalralio.bookmanager.activity;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.dalralio.R;
import com.dalralio.pdfreader.MessageUtil;
import com.dalralio.pdfreader.PdfReaderApplication;

public class FatherActivity extends Activity
{

    @Override
    protected void onCreate(Bundle bundle)
    {
        super.onCreate(bundle);
        PdfReaderApplication.addActivity(this);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        SharedPreferences sharedpreferences = PreferenceManager.getDefaultSharedPreferences(this);
        android.view.WindowManager.LayoutParams layoutparams = getWindow().getAttributes();
        // With system_brig on, which is the default, the system brightness is used. Otherwise the
        // saved screen_light value, falling back to the window's buttonBrightness, is raised to at
        // least 0.06, so 0.02 becomes 0.06.
        float f = sharedpreferences.getFloat("screen_light", layoutparams.buttonBrightness);
        if(sharedpreferences.getBoolean(getString(R.string.system_brig), true))
            f = MessageUtil.getSystemBrightness(this);
        else
        if(!(f > 0.06F))
            f = 0.06F;
        layoutparams.screenBrightness = f;
        getWindow().setAttributes(layoutparams);
    }
}
