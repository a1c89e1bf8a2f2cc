/*
 * Settings screen with storage path choice, update check, feedback, about and certificate-manager
 * entries. onCreate turns the StorageCoverManager paths into display names (pathNames) and raw
 * paths (pathValues). It picks the current path from the saved "autostore" preference or a
 * default. It enables the path item only when a path lies under /mnt/ or /storage/.
 * fillStoreRadioGroup turns the two arrays into radio buttons inside a dialog and checks the saved
 * one. A stored newer version code shows the update tip; otherwise an update check runs on a new
 * thread.
 */
package com.dalralio.bookmanager.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.dalralio.R;
import com.dalralio.bookmanager.AppState;
import com.dalralio.bookmanager.active.FileNames;
import com.dalralio.bookmanager.active.StorageCoverManager;
import com.dalralio.bookmanager.view.ActionDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;

public class MoreActivity extends FatherActivity
{

    /**
     * Field defaults are set before onCreate: an empty versionName, which bindVersionDialog treats
     * as unknown, an empty radioItems list and the MoreHandler.
     */
    public MoreActivity()
    {
        versionName = "";
        radioItems = new ArrayList();
        updateInfo = null;
        newVersionTip = null;
        handler = new MoreHandler(this);
    }

    // Returns 2 when one of the storage paths lies under /mnt/ or /storage/
    private static int detectStorageType()
    {
        // Stops at the first matching path and otherwise returns 0, including for an empty list:
        // "/storage/emulated/0" gives 2, "/sdcard" gives 0. It reads the StorageCoverManager
        // instance directly, so one must exist.
        int i = 0;
        Object obj = StorageCoverManager.peekInstance().getAllStoreDiskPaths();
        int j = ((ArrayList) (obj)).size();
        int k = 0;
        do
        {
            if(k >= j)
                break;
            String s = (String)((ArrayList) (obj)).get(k);
            if(s.startsWith((new StringBuilder()).append(File.separator).append("mnt").append(File.separator).toString()) || s.startsWith((new StringBuilder()).append(File.separator).append("storage").append(File.separator).toString()))
            {
                i = 2;
                break;
            }
            k++;
        } while(true);
        return i;
    }

    /**
     * Builds one radio button per storage path in the dialog's R.id.boss group. pathNames supply
     * the label, and pathValues supply the tag and subtitle. A one-pixel divider goes before every
     * button but the first, and the last button gets the rounded background. Each holder is added
     * to radioItems for the checking pass below.
     */
    static void fillStoreRadioGroup(MoreActivity moreactivity, Dialog dialog)
    {
        RadioGroup radiogroup = (RadioGroup)dialog.findViewById(R.id.boss);
        for(int i = 0; i < moreactivity.pathNames.length; i++)
        {
            CharSequence charsequence = moreactivity.pathNames[i];
            CharSequence charsequence1 = moreactivity.pathValues[i];
            String s = charsequence.toString();
            String s1 = charsequence1.toString();
            MoreItemHolder storeradioitem = new MoreItemHolder(moreactivity);
            View view = moreactivity.inflater.inflate(R.layout.more_of_radiobutton, null);
            RadioButton radiobutton = (RadioButton)view.findViewById(R.id.radiobutton);
            radiobutton.setText(s);
            if(i == moreactivity.pathNames.length - 1)
                radiobutton.setBackgroundResource(R.drawable.btn_round_right_left);
            if(i > 0)
            {
                View view1 = new View(moreactivity);
                view1.setBackgroundResource(R.color.bg_list_divider);
                view1.setLayoutParams(new RadioGroup.LayoutParams(-1, 1));
                radiogroup.addView(view1);
            }
            storeradioitem.radioButton = radiobutton;
            storeradioitem.text = s;
            storeradioitem.subtitle = s1;
            storeradioitem.radioButton.setTag(storeradioitem.subtitle);
            storeradioitem.radioButton.setOnClickListener(moreactivity.radioClickListener);
            radiogroup.addView(view, new RadioGroup.LayoutParams(-1, -2));
            moreactivity.radioItems.add(storeradioitem);
        }
        // The saved choice is "autostore" in the "customer" file, as onCreate reads it.
        String s2 = moreactivity.getSharedPreferences("customer", 0).getString("autostore", null);
        for(Iterator iterator = moreactivity.radioItems.iterator(); iterator.hasNext();)
        {
            MoreItemHolder storeradioitem1 = (MoreItemHolder)iterator.next();
            // With a saved choice, the raw path is compared. Without one, the label is compared
            // with storePath, the display name onCreate picked, so a button whose label equals it
            // is checked and every other one is cleared.
            if(s2 != null ? storeradioitem1.subtitle.equals(s2) : storeradioitem1.text.equals(moreactivity.storePath))
                storeradioitem1.radioButton.setChecked(true);
            else
                storeradioitem1.radioButton.setChecked(false);
        }
    }

    /**
     * Shows versionName, or hides that text with INVISIBLE (4), which keeps its space, when it is
     * empty, as after a failed lookup in onCreate; the second field gets the name from
     * AppState.getVersionName with false.
     */
    protected final void bindVersionDialog(Dialog dialog)
    {
        TextView textview = (TextView)dialog.findViewById(R.id.welcome_version);
        TextView textview1 = (TextView)dialog.findViewById(R.id.version_name_full);
        if(!"".equals(versionName))
            textview.setText(versionName);
        else
            textview.setVisibility(4);
        textview1.setText(AppState.getVersionName(this, false));
        ((TextView)dialog.findViewById(R.id.cancel)).setOnClickListener(new DialogCancelListener(this, dialog));
    }

    @Override
    protected void onCreate(Bundle bundle)
    {
        super.onCreate(bundle);
        setContentView(R.layout.more);
        findViewById(R.id.more_back).setOnClickListener(new BackClickListener(this));
        radioClickListener = new RadioClickListener(this);
        inflater = LayoutInflater.from(this);
        pathItem = findViewById(R.id.item_layout);
        pathItem.setOnClickListener(new PathItemClickListener(this));
        // Both arrays are filled by index from getAllStoreDiskPaths, and fillStoreRadioGroup pairs
        // them by that index.
        Object obj = StorageCoverManager.peekInstance().getAllStoreDiskPaths();
        CharSequence acharsequence[] = new CharSequence[((ArrayList) (obj)).size()];
        for(int i = 0; i < acharsequence.length; i++)
            acharsequence[i] = FileNames.getDisplayName((String)((ArrayList) (obj)).get(i));

        pathNames = acharsequence;
        obj = StorageCoverManager.peekInstance().getAllStoreDiskPaths();
        CharSequence acharsequence1[] = new CharSequence[((ArrayList) (obj)).size()];
        for(int j = 0; j < acharsequence1.length; j++)
            acharsequence1[j] = (CharSequence)((ArrayList) (obj)).get(j);

        pathValues = acharsequence1;
        storePathTip = (TextView)findViewById(R.id.store_path_tip);
        // The saved path defaults to "/sdcard"; the loop below ends with s equal to it when it is
        // among the current storage paths.
        Object obj1 = getSharedPreferences("customer", 0).getString("autostore", (new StringBuilder()).append(File.separator).append("sdcard").toString());
        Object obj2 = StorageCoverManager.peekInstance().getAllStoreDiskPaths();
        Iterator iterator = ((ArrayList) (obj2)).iterator();
        String s;
        do
        {
            if(!iterator.hasNext())
            {
                // Saved path is gone: fall back to a default storage
                if(!((ArrayList) (obj2)).isEmpty())
                {
                    // With two or more paths, the second is chosen when the first contains "usb"
                    // in any letter case or the SDK level is 16 or 17; otherwise the first is
                    // chosen. Example: ["/mnt/usbdisk", "/mnt/sdcard"] gives "/mnt/sdcard". An
                    // empty list leaves s null.
                    if(((ArrayList) (obj2)).size() > 1 && (((String)((ArrayList) (obj2)).get(0)).toLowerCase().contains("usb") || android.os.Build.VERSION.SDK_INT == 16 || android.os.Build.VERSION.SDK_INT == 17))
                        s = (String)((ArrayList) (obj2)).get(1);
                    else
                        s = (String)((ArrayList) (obj2)).get(0);
                } else
                {
                    s = null;
                }
                break;
            }
            s = (String)iterator.next();
        } while(!s.equals(obj1));
        String s2 = FileNames.getDisplayName(s);
        // A path with no display name shows the refresh_sdcard_noexist text instead.
        storePath = TextUtils.isEmpty(s2) ? getString(R.string.refresh_sdcard_noexist) : s2;
        storePathTip.setText(storePath);
        // The path item is clickable only when there are paths and detectStorageType finds one
        // under /mnt/ or /storage/.
        if(pathValues == null || pathValues.length == 0)
            pathItem.setClickable(false);
        else
        if(2 != detectStorageType())
            pathItem.setClickable(false);
        else
            pathItem.setClickable(true);
        newVersionTip = (ImageView)findViewById(R.id.new_version_tip);
        updateInfo = (TextView)findViewById(R.id.update_info);
        int j1 = AppState.getVersionCode(this, "com.dalralio");
        // nvcodekey defaults to the installed code, so with nothing stored the tip stays hidden
        // and an update check starts on a new thread. A stored higher code, e.g. 12 against an
        // installed 10, shows the tip and skips the check.
        if(j1 >= PreferenceManager.getDefaultSharedPreferences(this).getInt("nvcodekey", j1))
        {
            newVersionTip.setVisibility(4);
            (new Thread(new UpdateCheckRunnable(this, j1))).start();
        } else
        {
            updateInfo.setText(R.string.find_new_version_tip);
            newVersionTip.setVisibility(0);
        }
        findViewById(R.id.check_update_item).setOnClickListener(new CheckUpdateClickListener(this));
        findViewById(R.id.feedback_item).setOnClickListener(new FeedbackClickListener(this));
        findViewById(R.id.about_item).setOnClickListener(new AboutClickListener(this));
        findViewById(R.id.cer_manager_item).setOnClickListener(new CertManagerClickListener(this));
        String s3;
        // If the version name cannot be read, the plain more_item05_02 text is shown and
        // versionName is reset to empty, so the version dialog hides it.
        try
        {
            versionName = AppState.getVersionName(this, true);
            s3 = (new StringBuilder()).append(getResources().getString(R.string.more_item05_02_01)).append(versionName).toString();
        }
        catch(Exception exception)
        {
            exception.printStackTrace();
            s3 = getResources().getString(R.string.more_item05_02);
            versionName = "";
        }
        ((TextView)findViewById(R.id.app_version)).setText(s3);
    }

    RadioClickListener radioClickListener;
    LayoutInflater inflater;
    String versionName;
    ArrayList radioItems;
    TextView updateInfo;
    ImageView newVersionTip;
    Handler handler;
    TextView storePathTip;
    ActionDialog storeDialog;
    ActionDialog pathDialog;
    CharSequence pathNames[];
    CharSequence pathValues[];
    String storePath;
    private View pathItem;
}
