/*
 * Turns status messages from net-disk work into UI reactions for a NetDiskPage. It reads and
 * writes that page's fields (pendingAction, the selected files, loading, activationManager) and
 * the page's static context and operate service. It shows toasts and forwards events to the
 * ActivationManager singleton. The what code picks a branch, and for codes 1, 8 and 12 obj carries
 * the payload. Because it extends Handler, every branch runs on the looper it was bound to.
 */
package com.dalralio.bookmanager.netdisk;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.dalralio.R;
import com.dalralio.bookmanager.AppState;
import com.dalralio.bookmanager.active.ActivationManager;
import com.dalralio.bookmanager.active.ActiveEvent;

final class NetDiskMessageHandler extends Handler
{
    /**
     * Keeps the page so each branch can read and update its state. With no Looper argument, the
     * handler binds to the looper of the thread that constructs it.
     */
    NetDiskMessageHandler(NetDiskPage paramNetDiskPage)
    {
        this.activity = paramNetDiskPage;
    }

    @Override
    public final void handleMessage(Message paramMessage)
    {
        String str = NetDiskPage.TAG;
        String str1 = "msg.what=" + paramMessage.what;
        switch (paramMessage.what)
        {
        // Code 1 carries a Boolean in obj. True asks the activation system for a login; false only
        // shows the jump-failed toast.
        case 1:
            if (((Boolean) paramMessage.obj).booleanValue())
            {
                ActivationManager.getInstance().notifyEvent(ActiveEvent.NetDiskNeedLogin);
                break;
            }
            AppState.showToast(NetDiskPage.appContext, NetDiskPage.appContext.getString(R.string.netdisk_jump_failed));
            break;
        case 2:
            {
                String str2 = NetDiskPage.TAG;
                break;
            }
        // Code 6 follows a successful login. The session is marked logged in first, then the
        // action the page was waiting on is resumed.
        case 6:
            {
                String str4 = NetDiskPage.TAG;
                NetDiskSession.setLoggedIn(true);
                // Action 16 opens the select dialog in mode 16 when one file is selected, or in
                // mode 17 when there is a non-empty list of files instead. With neither, nothing
                // opens.
                if (this.activity.pendingAction == 16)
                {
                    if (this.activity.selectedFile != null)
                        new NetDiskSelectDialog(NetDiskPage.appContext, 16).show();
                    else if ((this.activity.selectedFiles != null) && (this.activity.selectedFiles.size() > 0))
                        new NetDiskSelectDialog(NetDiskPage.appContext, 17).show();
                }
                else if (this.activity.pendingAction == 17)
                {
                    // Action 17 refreshes the page's manager from the singleton, sends the
                    // login-success event and then lets the page continue.
                    this.activity.activationManager = ActivationManager.getInstance();
                    if (this.activity.activationManager != null)
                        this.activity.activationManager.notifyEvent(ActiveEvent.NetDiskLoginSuccess);
                    this.activity.onLoginSuccess();
                }
                else
                {
                    String str5 = NetDiskPage.TAG;
                }
                String str6 = NetDiskPage.TAG;
                // The operate service is fetched only while the page's static slot is empty.
                // Whichever action ran, the service is then told about the login and the progress
                // dialog closes.
                if (NetDiskPage.operateService == null)
                {
                    Context context = NetDiskPage.appContext;
                    NetDiskPage.operateService = NetDiskOperateService.getInstance();
                }
                NetDiskPage.operateService.onLoggedIn();
                ProgressDialogHelper.dismissProgress();
                break;
            }
        // Code 7 means the file listing is ready: the show-files event goes out, then loading is
        // cleared and the progress dialog closes.
        case 7:
            {
                this.activity.activationManager = ActivationManager.getInstance();
                if (this.activity.activationManager != null)
                {
                    this.activity.activationManager.notifyEvent(ActiveEvent.ShowNetDiskFile);
                    String str8 = NetDiskPage.TAG;
                }
                this.activity.loading = false;
                ProgressDialogHelper.dismissProgress();
                break;
            }
        case 8:
            {
                // Code 8 carries a file name, and the toast appends the already-exists text to it.
                // A null name shows nothing.
                String str7 = (String) paramMessage.obj;
                if (str7 != null)
                    AppState.showToast(NetDiskPage.appContext, str7 + NetDiskPage.appContext.getString(R.string.netdisk_download_fileexist));
                break;
            }
        // Code 12 carries the delete result as a Boolean. On success it uses the manager already
        // held by the page, and it sets the selected file as event data before sending the delete
        // event.
        case 12:
            if (((Boolean) paramMessage.obj).booleanValue())
            {
                AppState.showToast(NetDiskPage.appContext, NetDiskPage.appContext.getString(R.string.netdisk_deletefile_succ));
                this.activity.activationManager.setEventData(this.activity.selectedFile);
                this.activity.activationManager.notifyEvent(ActiveEvent.DeleteNetDiskFile);
                break;
            }
            AppState.showToast(NetDiskPage.appContext, NetDiskPage.appContext.getString(R.string.netdisk_deletefile_fail));
            break;
        case 13:
            {
                // Code 13 reports a timeout: it shows a toast, sends the list-error event and
                // clears loading.
                AppState.showToast(NetDiskPage.appContext, NetDiskPage.appContext.getString(R.string.netdisk_timeout));
                this.activity.activationManager = ActivationManager.getInstance();
                if (this.activity.activationManager != null)
                    this.activity.activationManager.notifyEvent(ActiveEvent.NetDiskListFileError);
                this.activity.loading = false;
                break;
            }
        default:
            break;
        }
    }

    final NetDiskPage activity;
}
