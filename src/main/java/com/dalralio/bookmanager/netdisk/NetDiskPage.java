package com.dalralio.bookmanager.netdisk;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.dalralio.R;
import com.dalralio.bookmanager.AppState;
import com.dalralio.bookmanager.active.ActivationManager;
import com.dalralio.bookmanager.folderlist.BookItem;
import com.dalralio.bookmanager.folderlist.ItemState;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The net-disk category of the shelf: its sign-in page, its file list and the jobs started from
 * the shelf (upload, move, delete). Jobs run on NetDiskOperateService's thread; their results come
 * back to the shelf's thread through NetDiskMessageHandler: 1 sign-in needed (true) or refused
 * (false), 6 signed in, 7 list ready, 12 delete result, 13 no answer.
 */
public final class NetDiskPage {

    static final String TAG = "NetDiskPage";
    static Context appContext;
    static NetDiskOperateService operateService;
    private static NetDiskPage instance;

    ActivationManager activationManager;
    boolean loading;
    /** What the sign-in was asked for: 16 upload the selection, 17 show the list. */
    int pendingAction;
    Object selectedFile;
    ArrayList selectedFiles;
    private ArrayList files = new ArrayList();
    final NetDiskMessageHandler handler;

    private NetDiskPage(Context context) {
        appContext = context;
        handler = new NetDiskMessageHandler(this);
    }

    public static synchronized NetDiskPage getInstance(Context context) {
        if (instance == null) {
            instance = new NetDiskPage(context);
        }
        return instance;
    }

    public ArrayList getFiles() {
        return files;
    }

    public static boolean isUploading() {
        return AppState.netDiskUploading;
    }

    public static boolean isMoving() {
        return AppState.netDiskSyncing;
    }

    /**
     * Tells the user that an upload (1) or a move (2) is still running.
     */
    public static void showBusy(int kind) {
        AppState.showToast(appContext, appContext.getString(kind == 1 ? R.string.netdisk_upload_busy
                : R.string.netdisk_move_busy));
    }

    public void setSelected(ArrayList list) {
        selectedFiles = list;
    }

    /**
     * Shows the sign-in page; once signed in, action 16 uploads the selection and 17 shows the list.
     */
    public void open(Context context, int action, Object file) {
        pendingAction = action;
        selectedFile = file;
        View page = LayoutInflater.from(context).inflate(R.layout.netdisk_login, null);
        new AlertDialog.Builder(context).setTitle(R.string.netdisk_login_title).setView(page)
                .setPositiveButton(android.R.string.ok, new NetDiskLoginListener(this, page))
                .setNegativeButton(android.R.string.cancel, null).show();
    }

    /**
     * Fetches the list of files on the net disk.
     */
    public void refresh() {
        loading = true;
        service().submit(new Runnable() {
            public void run() {
                try {
                    Element root = operateService.list(NetDiskSession.token);
                    if (root == null) {
                        loading = false;
                        NetDiskSession.setLoggedIn(false);
                        handler.obtainMessage(1, Boolean.TRUE).sendToTarget();
                        return;
                    }
                    files = toItems(root.getElementsByTagName("file"));
                    handler.sendEmptyMessage(7);
                } catch (IOException e) {
                    handler.sendEmptyMessage(13);
                }
            }
        });
    }

    void onLoginSuccess() {
        refresh();
    }

    /**
     * Uploads what NetDiskSelectDialog named: the single selected file (mode 16) or the selected
     * files (17).
     */
    void upload(final ArrayList items) {
        AppState.netDiskUploading = true;
        service().submit(new Runnable() {
            public void run() {
                try {
                    for (int i = 0; i < items.size(); i++) {
                        File file = new File(((BookItem) items.get(i)).getFilePath());
                        if (operateService.upload(NetDiskSession.token, file) == 401) {
                            NetDiskSession.setLoggedIn(false);
                            handler.obtainMessage(1, Boolean.TRUE).sendToTarget();
                            return;
                        }
                    }
                } catch (IOException e) {
                    handler.sendEmptyMessage(13);
                    return;
                } finally {
                    AppState.netDiskUploading = false;
                }
                refresh();
            }
        });
    }

    /**
     * Files each selected net-disk book under the category it was dropped on, then lists again.
     */
    public static void startMove() {
        final NetDiskPage page = instance;
        final ArrayList items = new ArrayList(page.selectedFiles);
        AppState.netDiskSyncing = true;
        service().submit(new Runnable() {
            public void run() {
                try {
                    for (int i = 0; i < items.size(); i++) {
                        BookItem item = (BookItem) items.get(i);
                        operateService.move(NetDiskSession.token, item.getFileName(), item.getCustomize());
                    }
                } catch (IOException e) {
                    page.handler.sendEmptyMessage(13);
                } finally {
                    AppState.netDiskSyncing = false;
                }
                page.refresh();
            }
        });
    }

    /**
     * Deletes one net-disk book; the result comes back as message 12.
     */
    public void delete(Object file) {
        selectedFile = file;
        activationManager = ActivationManager.getInstance();
        final BookItem item = (BookItem) file;
        service().submit(new Runnable() {
            public void run() {
                boolean deleted = false;
                try {
                    deleted = operateService.delete(NetDiskSession.token, item.getFileName()) == 200;
                } catch (IOException e) {
                    deleted = false;
                }
                handler.obtainMessage(12, Boolean.valueOf(deleted)).sendToTarget();
            }
        });
    }

    static NetDiskOperateService service() {
        if (operateService == null) {
            operateService = NetDiskOperateService.getInstance();
        }
        return operateService;
    }

    private static ArrayList toItems(NodeList nodes) {
        ArrayList items = new ArrayList();
        for (int i = 0; i < nodes.getLength(); i++) {
            Element file = (Element) nodes.item(i);
            String name = text(file, "name");
            BookItem item = BookItem.createWithState(ItemState.Normal);
            item.setCacheInfo(NetDiskOperateService.SERVER + name, name, i);
            String size = text(file, "size");
            if (size.length() > 0) {
                item.setFileSize(Long.parseLong(size));
            }
            item.setCustomize(text(file, "folder"));
            items.add(item);
        }
        return items;
    }

    private static String text(Element parent, String tag) {
        NodeList list = parent.getElementsByTagName(tag);
        return list.getLength() == 0 ? "" : list.item(0).getTextContent();
    }
}
