/*
 * Lists certificates for the local books and downloads the ones the user checks. onCreate takes
 * the book items from StorageCoverManager, shows a cancelable wait dialog and sends one request
 * with the device id and every book's file name. The reply comes back through setData, which
 * refills selectedItems and signals the handler with the result code. The static helpers take the
 * activity as an argument and work on its books and selectedItems.
 */
package com.dalralio.bookmanager.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Handler;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dalralio.R;
import com.dalralio.bookmanager.SmartqDevice;
import com.dalralio.bookmanager.active.StorageCoverManager;
import com.dalralio.bookmanager.folderlist.BookItem;
import com.dalralio.bookstore.action.CertificateDownloadAction;
import com.dalralio.bookstore.action.CertificateInfo;
import com.dalralio.bookstore.cache.DownloadUtil;
import com.dalralio.bookstore.listener.ResponseListener;
import com.dalralio.bookstore.model.BookUploadInfo;

import java.util.ArrayList;
import java.util.Iterator;

public class CertificateActivity extends FatherActivity
        implements ResponseListener
{
    StorageCoverManager certManager;
    ArrayList books;
    ArrayList<CertificateInfo> selectedItems;
    Activity activity;
    private ListView listView;
    CertificateAdapter adapter;
    private AlertDialog waitDialog;
    private TextView downloadView;
    private TextView selectAllView;
    private LinearLayout backButton;
    boolean firstLoad;
    CertificateDownloadAction certRequest;
    AdapterView.OnItemClickListener itemClickListener;
    private Handler handler;

    /**
     * Linear search over books by exact file name; returns the first match or null.
     */
    static BookItem findBookByFileName(CertificateActivity certificateactivity, String s)
    {
        for(Iterator iterator = certificateactivity.books.iterator(); iterator.hasNext();)
        {
            BookItem bookitem = (BookItem)iterator.next();
            if(bookitem.getFileName().equals(s))
                return bookitem;
        }
        return null;
    }

    /**
     * Changes only the checked flags of the loaded items; no view is refreshed here.
     */
    static void setAllSelected(CertificateActivity certificateactivity, boolean flag)
    {
        int j = certificateactivity.selectedItems.size();
        for(int i = 0; i < j; i++)
            ((CertificateInfo)certificateactivity.selectedItems.get(i)).checked = flag;
    }

    /**
     * Starts one asynchronous download for each item that is checked and not yet downloaded, and
     * returns true if at least one was started. The certificate file is saved beside the book
     * whose file name equals the item's pname. The item's index is passed to downloadImageAsync
     * along with the adapter.
     */
    static boolean downloadSelected(CertificateActivity certificateactivity)
    {
        int j = certificateactivity.selectedItems.size();
        boolean flag = false;
        for(int i = 0; i < j; i++)
        {
            CertificateInfo item = (CertificateInfo)certificateactivity.selectedItems.get(i);
            if(!item.downloaded && item.checked)
            {
                String s = item.cerUrl;
                String s1 = item.pname;
                String s2 = null;
                for(Iterator iterator = certificateactivity.books.iterator(); iterator.hasNext();)
                {
                    BookItem bookitem = (BookItem)iterator.next();
                    if(bookitem.getFileName().equals(s1))
                    {
                        s2 = bookitem.getFilePath();
                        break;
                    }
                }
                // The certificate is stored next to the book, with a .cer extension
                String s3 = s2.substring(0, s2.lastIndexOf(".")) + ".cer";
                // Only the part after the last "/" is URL-encoded, so "a/b/my cert.cer" becomes
                // "a/b/" plus the encoded "my cert.cer"; a URL with no "/" gives k = 0 and is
                // encoded whole.
                int k = s.lastIndexOf("/") + 1;
                String s4 = s.substring(0, k);
                String s5 = s.substring(k, s.length());
                DownloadUtil.downloadImageAsync(certificateactivity.adapter, s4 + DownloadUtil.urlEncode(s5), s3, i);
                flag = true;
            }
        }
        return flag;
    }

    @Override
    protected void onCreate(Bundle bundle)
    {
        super.onCreate(bundle);
        setContentView(R.layout.certificate_manager_layout);
        activity = this;
        certManager = StorageCoverManager.getInstance();
        // Passing this as the ResponseListener makes the server reply arrive in setData.
        certRequest = new CertificateDownloadAction(null, 0, this);
        books = certManager.getSxdCoverObjects();
        String s = getResources().getString(R.string.localshop_waiting);
        waitDialog = DownloadUtil.showProgressDialog(this, s, null);
        waitDialog.setCancelable(true);
        waitDialog.setCanceledOnTouchOutside(false);
        // Cancelling the wait dialog finishes the whole activity through
        // CertificateCancelListener.
        waitDialog.setOnCancelListener(new CertificateCancelListener(this));
        waitDialog.show();
        listView = (ListView) activity.findViewById(R.id.cer_books_list);
        listView.setCacheColorHint(0);
        adapter = new CertificateAdapter(this);
        listView.setAdapter(adapter);
        // itemClickListener is created in the constructor, so it is already set when passed here.
        listView.setOnItemClickListener(itemClickListener);
        backButton = (LinearLayout)activity.findViewById(R.id.cer_xml_back);
        backButton.setOnClickListener(new CertificateBackListener(this));
        selectAllView = (TextView)activity.findViewById(R.id.cer_select_all_textview);
        selectAllView.setOnClickListener(new CertificateToggleListener(this));
        downloadView = (TextView)activity.findViewById(R.id.cer_download_textview);
        downloadView.setOnClickListener(new CertificateDownloadListener(this));
        String s1 = SmartqDevice.getSmartqDeviceId(activity);
        ArrayList list = new ArrayList();
        String s2;
        // Builds one BookUploadInfo per book with "0" and the file name; the add sits in the
        // loop's update part, so it runs after s2 is assigned in the body.
        for(Iterator iterator = books.iterator(); iterator.hasNext(); list.add(new BookUploadInfo("0", s2, null)))
        {
            BookItem bookitem = (BookItem)iterator.next();
            s2 = bookitem.getFileName();
        }

        certRequest.requestCertificates(s1, list);
    }

    /**
     * Receives the reply with a code. Code 0 replaces selectedItems with the returned list, -1
     * leaves the list empty, and either code is passed on to the handler. Any other code only
     * dismisses the dialog and empties the list.
     */
    @Override
    public void setData(int i, Object obj, String s)
    {
        waitDialog.dismiss();
        selectedItems.clear();
        switch(i)
        {
        case -1:
            handler.sendEmptyMessage(-1);
            break;
        case 0:
            selectedItems.addAll((ArrayList)obj);
            handler.sendEmptyMessage(0);
            break;
        default:
            break;
        }
    }

    /**
     * selectedItems starts empty so setData can clear it, and both listeners and the handler exist
     * before onCreate runs.
     */
    public CertificateActivity()
    {
        firstLoad = true;
        certRequest = null;
        itemClickListener = new CertificateItemClickListener(this);
        handler = new CertificateHandler(this);
        selectedItems = new ArrayList<CertificateInfo>();
    }
}
