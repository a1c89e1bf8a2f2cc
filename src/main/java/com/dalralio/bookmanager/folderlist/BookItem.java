/*
 * Models one entry in the book list: a PDF (an empty placeholder, a normal book or a download in
 * progress), a folder, or some other file. Items come from static factories that hand out an
 * increasing id, and are then filled from a database row, a URI, a File or cache data; name,
 * extension, cover key and pinyin are derived from the path. Reads, customize text, renames and
 * download completion are written back through the content resolver to the row at dbUri, so that
 * URI must be set before those calls. Download status and progress changes are posted to the app
 * handler for the attached view, and compareTo orders items by the static sortType and sortOrder
 * that all instances share.
 */
package com.dalralio.bookmanager.folderlist;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.dalralio.R;
import com.dalralio.bookmanager.AppSettings2;
import com.dalralio.bookmanager.DateUtil;
import com.dalralio.bookmanager.PinyinUtil;
import com.dalralio.bookmanager.active.ActiveEvent;
import com.dalralio.bookmanager.active.ActivationManager;
import com.dalralio.bookmanager.active.ActivationUtil;
import com.dalralio.bookmanager.preview.FileType;
import com.dalralio.bookmanager.preview.IconState;
import com.dalralio.bookmanager.preview.PreviewItem;
import com.dalralio.bookmanager.view.BookItemView;
import com.dalralio.pdfreader.PdfReaderApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Date;

public class BookItem extends PreviewItem implements Comparable {
    private static final String TAG = BookItem.class.getSimpleName();
    /**
     * Any value above 0 turns compareTo's multiplier ac into -1, which reverses every comparison
     * that uses ac; it is static, so it applies to every list sorted after it changes.
     */
    public static int sortOrder = 0;
    /**
     * Selects the key compareTo uses after the type rules: 1 last open time, 2 add time, 3 file
     * size, 4 extension, 5 name; any other value makes those items compare equal.
     */
    public static int sortType;
    /**
     * Incremented before each factory construction, so the first item created gets uid 1.
     */
    private static long nextId = 0;
    /**
     * Holds the last code accepted by updateDownloadStatus (256, 512, 514, 1024, 2048, 2049 or
     * 2050), or whatever setDownloadStatus stored.
     */
    private int downloadStatus;
    private long groupId;
    private int mode;
    /**
     * When non-null, status, progress and download-finish changes post runnables to the
     * application handler.
     */
    BookItemView listener;
    private ProgressListener progressListener;
    /**
     * Only the PDF constructor sets this, so folder and other-file items keep None.
     */
    private ItemState pdfState = ItemState.None;
    private long uid;
    /**
     * Row for this book; every resolver update except the updatesort calls targets it, and those
     * updates need it non-null.
     */
    private Uri dbUri = null;
    private Uri fileUri;
    private String filePath = null;
    private String fileName = null;
    private String fileExt = null;
    /**
     * Cover key from ActivationUtil.toCoverKey(fileName), sometimes followed by "-" and the file
     * size; renameFile uses it to find the old icon files.
     */
    private String fileKey;
    private String[] displayLines;
    /**
     * Searched by matchesName and used by the name and folder sorts; compareTo may fill it in when
     * it is empty.
     */
    private String pinyin = null;
    private long addTime = 0;
    private long fileSize = 0;
    private int openCount = 0;
    private long lastTime = 0;
    private long rank = 0;
    private int progress = 0;
    private boolean flagged = false;
    /**
     * Exposed through isHidden and set through setMarked.
     */
    private boolean marked;
    private boolean locked = false;
    private String customize = null;
    private boolean pinned = false;
    private FileType fileType = FileType.None;
    private boolean highlighted = false;
    private boolean starred = false;
    private boolean finished = false;
    private int sortIndex = 0;
    private boolean selected = false;
    private boolean enabled = false;
    private boolean visible = false;
    private String tempIconPath;
    private String label;
    private String note;
    private String remark;
    private String statusText = null;
    private String certificate;
    private boolean groupHead = false;


    /**
     * Fixes the type to Pdf, so every item built from an ItemState is a PDF.
     */
    private BookItem(ItemState pdfState, long uid) {
        this.fileType = FileType.Pdf;
        this.pdfState = pdfState;
        this.uid = uid;
    }

    /**
     * Leaves pdfState at None, so isPdfEmpty and the Down checks never match these items.
     */
    private BookItem(FileType fileType, long uid) {
        this.fileType = fileType;
        this.uid = uid;

    }

    public static BookItem newEmpty() {
        return createWithState(ItemState.Empty);
    }

    /**
     * Returns null for any state other than Empty, Normal or Down, and in that case no id is used
     * up.
     */
    public static BookItem createWithState(ItemState pdfState) {
        BookItem bookItem = null;
        if (ItemState.Empty == pdfState) {
            nextId++;
            bookItem = new BookItem(pdfState, nextId);
        } else if (ItemState.Normal == pdfState) {
            nextId++;
            bookItem = new BookItem(pdfState, nextId);

        } else if (ItemState.Down == pdfState) {
            nextId++;
            bookItem = new BookItem(pdfState, nextId);

        }

        return bookItem;
    }

    /**
     * None gives null without using an id; Pdf goes through createWithState(Normal), so a
     * factory-made PDF always starts in the Normal state.
     */
    public static BookItem createWithType(FileType type) {
        BookItem bookItem = null;
        if (FileType.None == type) {

        } else if (FileType.Pdf == type) {
            bookItem = createWithState(ItemState.Normal);
        } else if (FileType.Folder == type) {
            nextId++;
            bookItem = new BookItem(type, nextId);
        } else if (FileType.OtherFile == type) {
            nextId++;
            bookItem = new BookItem(type, nextId);
        }

        return bookItem;
    }

    /**
     * Uses the same provider path and keys as updateCustomize, with the new customize value empty
     * and the old one passed as old_customize; the selection is null, so the provider chooses the
     * rows.
     */
    public static void updateSortCustomize(String old) {

        ContentValues values = new ContentValues();
        values.put("_customize", "");
        values.put("old_customize", old);
        Uri uri = Uri
                .parse("content://com.dalralio.bookmanager.BooksDBProvider/currentTable/updatesort");
        ContentResolver resolver = PdfReaderApplication.getContext().getContentResolver();
        resolver.update(uri, values, null, null);
    }

    /**
     * Writes the current openCount and lastTime without changing them, unlike recordOpen, which
     * increments and timestamps first; the update count is ignored.
     */
    public final void updateReadInfo() {
        ContentResolver resolver = PdfReaderApplication.getContext().getContentResolver();
        ContentValues values = new ContentValues();
        values.put("_opencount", openCount);
        values.put("_lasttime", lastTime);
        int updateReadinfo = resolver.update(dbUri, values, null, null);

        PdfReaderApplication.setCurrentBook(this);
        ActivationManager.getInstance().notifyEvent(ActiveEvent.RecentTops);
    }

    /**
     * Writes the certificate text to "<folder>/<fileName>.cer" beside the book, using the platform
     * default charset. It does so only for Normal or Down items with a non-empty certificate, an
     * existing regular file and no .cer file already present; every other case, and any exception,
     * returns false.
     */
    public final boolean writeCerFile() {
        boolean result = true;
        if (ItemState.Normal == pdfState || ItemState.Down == pdfState) {
            if (certificate != null && certificate.length() != 0) {
                try {
                    File file = new File(filePath);
                    if (file != null && file.exists() && file.isFile()) {

                        // fileName is the base name without extension, so "Book.pdf" in that
                        // folder gets "Book.cer".
                        File cerFile = new File(file.getParent() + File.separator + fileName + ".cer");
                        // An existing .cer file is never overwritten; the method returns false
                        // instead.
                        if (cerFile != null && !cerFile.exists() && !cerFile.isFile()) {
                            if (cerFile.createNewFile()) {
                                result = true;
                                FileOutputStream osw = new FileOutputStream(cerFile);
                                try {
                                    osw.write(certificate.toString().getBytes());
                                } finally {
                                    osw.close();
                                }
                            } else {
                                result = false;
                            }
                        } else {
                            result = false;
                        }
                    } else {
                        result = false;
                    }
                } catch (Exception e) {
                    result = false;
                }
            } else {
                result = false;
            }
        } else {
            result = false;
        }
        return result;
    }

    public final String getCustomize() {
        return customize;
    }

    public final boolean hasCustomize() {
        return customize != null && customize.length() != 0;
    }

    /**
     * Only the database column is cleared; the in-memory customize field keeps its value until
     * setCustomize or setCustomizeAndSave changes it.
     */
    public final void clearCustomize() {
        ContentValues values = new ContentValues();
        values.put("_customize", "");
        ContentResolver resolver = PdfReaderApplication.getContext().getContentResolver();
        resolver.update(dbUri, values, null, null);
    }

    public final String getTempIconPath() {
        return tempIconPath;
    }

    @Override
    public final FileType getType() {
        return fileType;
    }

    public final boolean isPdfEmpty() {
        return FileType.Pdf == fileType && ItemState.Empty == pdfState;
    }

    /**
     * Replaces the inherited preview state with a fresh IconState, clearing tabIndex and mode.
     */
    public final void resetPreview() {
        state = new IconState();
        state.tabIndex = null;
        state.mode = 0;
    }

    public final boolean isHighlighted() {
        return highlighted;
    }

    public final boolean isStarred() {
        return starred;
    }

    public final boolean isHidden() {
        return marked;
    }

    public final boolean isFinished() {
        return finished;
    }

    public final void markFinished() {
        finished = true;
    }

    public final int getSortIndex() {
        return sortIndex;
    }

    /**
     * Returns the new value, so callers can update the view from the result.
     */
    public final boolean toggleSelected() {
        if (selected) {
            selected = false;
        } else {
            selected = true;
        }

        return selected;
    }

    public final boolean isSelected() {
        return selected;
    }

    public final boolean isEnabled() {
        return enabled;
    }

    public final boolean isVisible() {
        return visible;
    }

    public final ItemState getItemState() {
        return pdfState;
    }


    public final void setDownloadStatus(int downloadStatus) {
        this.downloadStatus = downloadStatus;
    }


    public final void setGroupId(long groupId) {
        this.groupId = groupId;
    }

    public final void setDbUri(Uri dbUri) {
        this.dbUri = dbUri;
    }


    /**
     * Removes the last four characters of filePath (for "Book.pdf" that is ".pdf") before
     * splitFileName, so a path shorter than four characters throws. The fileKey set here has no
     * size suffix, unlike initFromDatabase for items that are not downloading.
     */
    public final void initFromUri(Uri fileUri, String filePath, long addTime) {


        this.fileUri = fileUri;
        this.filePath = filePath;
        this.addTime = addTime;

        // From file name with ext
        String[] filePair = ActivationManager.splitFileName(filePath.substring(0, filePath.length() - 4));

        fileName = filePair[0];
        fileExt = filePair[1];
        fileKey = ActivationUtil.toCoverKey(fileName);
    }


    /**
     * pdfState must already be set by the factory, because the fileKey form depends on it; an
     * addTime below 1 is replaced with the current time.
     */
    public final void initFromDatabase(Uri dbUri, String filePath, String customize,
            long addTime, long fileSize, int openCount, long lastTime, String pinyinStr) {

        this.dbUri = dbUri;
        this.filePath = filePath;
        this.customize = customize;
        this.addTime = addTime;
        if (this.addTime < 1) {
            this.addTime = System.currentTimeMillis();
        }
        this.fileSize = fileSize;
        this.openCount = openCount;
        this.lastTime = lastTime;
        this.pinyin = pinyinStr;


        //From file name with ext
        String[] filePair = ActivationManager.splitFileName(filePath);
        // For a ".cmt" path the part after the last dot of the first split element is also cut
        // off; if that element has no dot, lastIndexOf gives -1 and substring throws.
        if (filePath.endsWith(".cmt")){
            fileName = filePair[0].substring(0,filePair[0].lastIndexOf("."));
        }else {
            fileName = filePair[0];
        }
        fileExt = filePair[1];
        // A downloading item's key has no size suffix, and finishDownload adds one once the size
        // is known.
        if (ItemState.Down != pdfState) {
            fileKey = ActivationUtil.toCoverKey(fileName) + "-" + this.fileSize;
        } else {
            fileKey = ActivationUtil.toCoverKey(fileName);
        }
    }


    public final void setProgressListener(ProgressListener progressListener) {
        this.progressListener = progressListener;
    }

    /**
     * Unlike initFromUri, the whole absolute path goes to splitFileName, and the key again has no
     * size suffix.
     */
    public final void setFile(File file) {
        this.filePath = file.getAbsolutePath();
        String[] filePair = ActivationManager.splitFileName(this.filePath);
        fileName = filePair[0];
        fileExt = filePair[1];
        fileKey = ActivationUtil.toCoverKey(fileName);
    }

    /**
     * Only PDFs in the Down or Normal state send the update; the customize field itself is not
     * changed.
     */
    public final void updateCustomize(String oldName, String newName) {
        if (FileType.Pdf == fileType
                && (ItemState.Down == pdfState || ItemState.Normal == pdfState)) {
            ContentValues values = new ContentValues();
            values.put("_customize", newName);
            values.put("old_customize", oldName);
            Uri uri = Uri
                    .parse("content://com.dalralio.bookmanager.BooksDBProvider/currentTable/updatesort");
            ContentResolver resolver = PdfReaderApplication.getContext().getContentResolver();
            resolver.update(uri, values, null, null);
        }
    }

    /**
     * Pinyin is recomputed from the given name, while fileExt and fileKey keep their earlier
     * values.
     */
    public final void setCacheInfo(String path, String fileName, long rank) {
        this.filePath = path;
        this.fileName = fileName;
        this.rank = rank;
        this.pinyin = PinyinUtil.toPinyin(this.fileName);
    }

    public final void setFlagged(boolean flagged) {
        this.flagged = flagged;
    }

    /**
     * A null or empty pattern matches every item. Otherwise the pattern is tried
     * case-insensitively at each offset of fileName and then of pinyin, so "ok" matches "Book" at
     * offset 1. regionMatches returns false where the pattern would run past the end, so no index
     * error occurs.
     */
    public final boolean matchesName(String namePattern) {
        boolean matched = true;
        if (!TextUtils.isEmpty(namePattern)) {
            if (fileName != null) {
                for (int i = 0; i < fileName.length(); i++) {
                    if (fileName.regionMatches(true, i, namePattern, 0, namePattern.length())) {
                        return matched;
                    }
                }
            }
            if (pinyin != null) {
                for (int i = 0; i < pinyin.length(); i++) {
                    if (pinyin.regionMatches(true, i, namePattern, 0, namePattern.length())) {
                        return matched;
                    }
                }
            }
            matched = false;
        }

        return matched;
    }

    public final int getDownloadStatus() {
        return downloadStatus;
    }

    public final void setAddTime(long addTime) {
        this.addTime = addTime;
    }

    public final void setPinyin(String pinyin) {
        this.pinyin = pinyin;
    }

    public final void setHighlighted(boolean highlighted) {
        this.highlighted = highlighted;
    }


    // status is a bit mask: the high bit gives the state, the low bits a sub-state
    public final boolean updateDownloadStatus(int curStatus) {
        // The bits are tested in order 0x400, 0x100, 0x200, 0x800, so a code with several of them
        // set takes the first. For 0x803, the 0x801 test gives 2049 first, so the file error wins
        // over 2050. A code with none of these bits leaves downloadStatus unchanged.
        boolean curStatusOk = true;
        Context context = PdfReaderApplication.getContext();
        if (1024 == (curStatus & 0x400)) {
            if (downloadStatus == 1024) {
                curStatusOk = true;
            } else {
                curStatusOk = false;
                downloadStatus = 1024;
                statusText = context.getText(R.string.download_wait_todown).toString();
            }
        } else if (256 == (curStatus & 0x100)) {
            if (downloadStatus == 256) {
                curStatusOk = true;
            } else {
                curStatusOk = false;
                downloadStatus = 256;
                statusText = context.getText(R.string.download_stop_todown).toString();
            }
        } else if (512 == (curStatus & 0x200)) {
            if (514 == (curStatus & 0x202)) {
                if (downloadStatus == 514) {
                    curStatusOk = true;
                } else {
                    curStatusOk = false;
                    downloadStatus = 514;
                    statusText = context.getText(R.string.download_speed_slow).toString();
                }
            } else {
                if (downloadStatus == 512) {
                    curStatusOk = true;
                } else {
                    curStatusOk = false;
                    downloadStatus = 512;
                    statusText = context.getText(R.string.download_run_todown).toString();
                }
            }
        } else if (2048 == (curStatus & 0x800)) {
            if (2049 == (curStatus & 0x801)) {
                if (downloadStatus == 2049) {
                    curStatusOk = true;
                } else {
                    curStatusOk = false;
                    downloadStatus = 2049;
                    statusText = context.getText(R.string.download_fileerr_info).toString();
                }
            } else if (2050 == (curStatus & 0x802)) {
                if (downloadStatus == 2050) {
                    curStatusOk = true;
                } else {
                    curStatusOk = false;
                    downloadStatus = 2050;
                    statusText = context.getText(R.string.download_unkownerr).toString();
                }
            } else {
                if (downloadStatus == 2048) {
                    curStatusOk = true;
                } else {
                    curStatusOk = false;
                    downloadStatus = 2048;
                    statusText = context.getText(R.string.download_unkownerr).toString();
                }
            }
        } else {
            curStatusOk = false;
        }
        // The view update is posted even when the status did not change.
        if (null != listener) {
            PdfReaderApplication.getHandler().post(new StatusUpdateRunnable(this));
        }


        // True means the stored status changed, or the code had none of the known bits; false
        // means it was already current.
        return !curStatusOk;
    }


    public final String getStatusText() {
        return statusText;
    }

    public final void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public final void setStarred(boolean starred) {
        this.starred = starred;
    }

    /**
     * Nothing happens when the value is unchanged. The progress listener runs at once on the
     * caller's thread, while the view refresh is posted to the handler; the return value tells
     * whether anything changed.
     */
    public final boolean setProgress(int progress) {
        boolean result = false;
        if (this.progress != progress) {
            result = true;

            this.progress = progress;

            if (null != progressListener) {
                progressListener.onProgressChanged(this);
            }
            if (null != listener) {
                PdfReaderApplication.getHandler().post(new ProgressUpdateRunnable(this));
            }
        }
        return result;
    }

    //update the record in database
    public final boolean renameFile(String fileName) {
        boolean result = false;
        if (fileName != null && fileName.length() > 0) {

        }

        // Returns false when the file is missing or File.renameTo fails; failures to rename the
        // .cer, .cmt or icon files do not change the result. The extension is kept, so renaming
        // "Book.pdf" to "Novel" gives "Novel.pdf".
        File file = new File(filePath);
        if (file.exists()) {
            // The companion paths come from the old path: the .cer path replaces the last four
            // characters, and the comment file is the full path plus ".cmt".
            File cerFile = new File(filePath.substring(0, filePath.length() - 4) + ".cer");
            File cmt = new File(filePath + ".cmt");
            // Icons must be listed under the old key before it is replaced below.
            ArrayList<File> oldIcons = AppSettings2.getIconFiles(fileKey, fileSize);
            File newFile = new File(file.getParent() + File.separator + fileName + "." + fileExt);
            if (file.renameTo(newFile)) {
                this.fileName = fileName;
                filePath = newFile.getAbsolutePath();
                // Resets the modification time to addTime, so the rename does not move the file's
                // timestamp.
                newFile.setLastModified(this.addTime);

                // The new key always carries the size suffix, whatever form the old key had.
                this.fileKey = ActivationUtil.toCoverKey(fileName) + "-" + fileSize;
                if (!TextUtils.isEmpty(this.fileName)) {
                    this.pinyin = PinyinUtil.toPinyin(this.fileName);
                }
                if (filePath.length() > 0) {
                }
                if (cerFile.exists()) {
                    // The new .cer name is derived from the new path in the same way the old one
                    // was.
                    cerFile.renameTo(new File(filePath.substring(0, filePath.length() - 4) + ".cer"));
                }
                if (cmt.exists()) {
                    File newCmt = new File(filePath + ".cmt");
                    if (!cmt.renameTo(newCmt)) {

                    }

                }
                if (oldIcons != null && oldIcons.size() != 0) {
                    for (int i = 0; i < oldIcons.size(); i++) {
                        File oldIcon = oldIcons.get(i);
                        // Each icon keeps its folder and is renamed to the new fileKey plus
                        // ".png".
                        File newIcon = new File(oldIcon.getParent() + File.separator + fileKey + ".png");
                        if (!oldIcon.renameTo(newIcon)) {
                        }
                    }
                }
                // The row is updated only after the main file was renamed, storing the new path
                // and pinyin.
                ContentValues values = new ContentValues();
                values.put("_abspath", filePath);
                values.put("_hanyutopinyin", pinyin);
                ContentResolver resolver = PdfReaderApplication.getContext().getContentResolver();
                resolver.update(dbUri, values, null, null);
                result = true;
            }
        }

        return result;
    }

    /**
     * Order used: empty PDF placeholders last, then folders by pinyin, then downloading PDFs
     * (newest first), then highlighted PDFs, then other files, and finally the sortType key. Only
     * some of these steps follow sortOrder through ac.
     */
    @Override
    public int compareTo(Object other) {
        BookItem otherBookItem = (BookItem) other;
        int result = 1;
        // This check runs before the one for the other item, so an empty placeholder always
        // returns 1 here.
        if ((FileType.Pdf == fileType) && (ItemState.Empty == pdfState)) {
            return 1;
        }
        if ((FileType.Pdf == otherBookItem.fileType) && (ItemState.Empty == otherBookItem.pdfState)) {
            return -1;
        }

        // Example: sortOrder 0 gives ac 1, so a larger key returns 1 and sorts later (ascending);
        // sortOrder 1 gives ac -1 and reverses that.
        int ac = 1;
        if (sortOrder > 0) {
            ac = -1;
        }


        if (FileType.Folder == fileType) {
            if (FileType.Folder == otherBookItem.fileType) {
                String thisPinyin = pinyin;
                String otherPinyin = otherBookItem.pinyin;
                // A folder with no pinyin sorts after one that has pinyin.
                if (thisPinyin == null) {
                    return 1;
                }
                if (otherPinyin == null) {
                    return -1;
                }
                int nameCompare = thisPinyin.compareTo(otherPinyin);
                if (nameCompare > 0) {
                    result = ac;
                } else if (nameCompare < 0) {
                    result = ac * (-1);
                } else {
                    // Equal pinyin falls back to rank. With ac 1, rank 2 against rank 5 gives -1,
                    // so the lower rank comes first; equal ranks give 0.
                    if (nameCompare == 0 && rank <= otherBookItem.rank) {
                        result = rank >= otherBookItem.rank ? 0 : ac * (-1);
                    } else {
                        result = ac;
                    }
                }
            } else {
                // A folder sorts before any non-folder whatever sortOrder is.
                result = -1;
            }
            return result;
        }
        // At this point this item is not a folder, so a folder on the other side sorts first by
        // returning 1.
        if (FileType.Folder == otherBookItem.fileType) {
            if (FileType.Folder == fileType) {
                String thisPinyin = pinyin;
                String otherPinyin = otherBookItem.pinyin;
                if (thisPinyin == null) {
                    return 1;
                }
                if (otherPinyin == null) {
                    return -1;
                }
                int nameCompare = thisPinyin.compareTo(otherPinyin);
                if (nameCompare > 0) {
                    result = ac;
                } else if (nameCompare < 0) {
                    result = ac * (-1);
                } else {
                    if (nameCompare == 0 && rank <= otherBookItem.rank) {
                        result = rank >= otherBookItem.rank ? 0 : ac * (-1);
                    } else {
                        result = ac;
                    }
                }
            } else {
                result = 1;
            }
            return result;
        }
        if ((FileType.Pdf == fileType) && (FileType.Pdf == otherBookItem.fileType)) {
            // Two downloads are ordered newest addTime first whatever sortOrder is: 200 against
            // 100 gives -1.
            if ((ItemState.Down == pdfState) && (ItemState.Down == otherBookItem.pdfState)) {
                if (this.addTime > otherBookItem.addTime) {
                    result = -1;
                } else if (this.addTime < otherBookItem.addTime) {
                    result = 1;
                } else {
                    result = 0;
                }
                return result;
            }
            // Any download sorts before a PDF that is not downloading.
            if (ItemState.Down == pdfState) {
                return -1;
            }
            if (ItemState.Down == otherBookItem.pdfState) {
                return 1;
            }
            // With ac 1 a highlighted PDF returns 1 and goes after unhighlighted ones; with
            // sortOrder above 0 it goes before them.
            if (highlighted && !otherBookItem.highlighted) {
                result = ac;
                return result;
            }
            if (!highlighted && otherBookItem.highlighted) {
                result = ac * (-1);
                return result;
            }
        }

        // Other files sort after every PDF, whatever the key.
        if (FileType.OtherFile == otherBookItem.fileType && FileType.OtherFile != fileType) {
            return -1;
        }
        if (FileType.OtherFile == fileType) {
            if (otherBookItem.fileType != FileType.OtherFile) {
                return 1;
            }
            // Other files are ordered by fileName in reverse ("b" before "a") whatever sortOrder
            // is; this is case-sensitive String order.
            if (fileName.compareTo(otherBookItem.fileName) > 0) {
                return -1;
            }
            if (fileName.compareTo(otherBookItem.fileName) < 0) {
                return 1;
            }
            return 0;
        }

        // Each key below breaks ties by addTime and gives 0 only when both values are equal.
        if (1 == sortType) {// sort by time
            if (lastTime <= otherBookItem.lastTime) {
                if (lastTime < otherBookItem.lastTime) {
                    result = ac * (-1);
                } else {
                    if (this.addTime <= otherBookItem.addTime) {
                        result = this.addTime < otherBookItem.addTime ? ac * (-1) : 0;
                    } else {
                        result = ac;
                    }
                }
            } else {
                result = ac;
            }
        } else if (3 == sortType) {// sort by filesize
            if (fileSize <= otherBookItem.fileSize) {
                if (fileSize < otherBookItem.fileSize) {
                    result = ac * (-1);
                } else {
                    if (this.addTime <= otherBookItem.addTime) {
                        result = this.addTime < otherBookItem.addTime ? ac * (-1) : 0;
                    } else {
                        result = ac;
                    }
                }
            } else {
                result = ac;
            }
        } else if (4 == sortType) {// sort by fileformat
            // The extension comparison is case-sensitive, so "PDF" sorts before "pdf".
            int nameCompare = fileExt.compareTo(otherBookItem.fileExt);
            if (nameCompare <= 0) {
                if (nameCompare < 0) {
                    result = ac * (-1);
                } else {
                    if (this.addTime <= otherBookItem.addTime) {
                        result = this.addTime < otherBookItem.addTime ? ac * (-1) : 0;
                    } else {
                        result = ac;
                    }
                }
            } else {
                result = ac;
            }
        } else if (2 == sortType) {// sort by addtime
            if (this.addTime <= otherBookItem.addTime) {
                result = this.addTime < otherBookItem.addTime ? ac * (-1) : 0;
            } else {
                result = ac;
            }
        } else if (5 == sortType) {
            // sort by name: at the first differing char lower case comes before upper case,
            // letters before CJK; otherwise by pinyin
            String thisPinyin = pinyin;
            String otherPinyin = otherBookItem.pinyin;
            // Missing pinyin is computed and stored on both items, so sorting writes into the
            // other item as well.
            if (TextUtils.isEmpty(thisPinyin)) {
                thisPinyin = PinyinUtil.toPinyin(fileName);
                pinyin = thisPinyin;
            }
            if (TextUtils.isEmpty(otherPinyin)) {
                otherPinyin = PinyinUtil.toPinyin(otherBookItem.fileName);
                otherBookItem.pinyin = otherPinyin;
            }

            if (thisPinyin == null) {
                return 1;
            }
            if (otherPinyin == null) {
                return -1;
            }

            String thisSfName = fileName;
            String otherSfName = otherBookItem.fileName;
            // The scan stops at the first differing character or at the end of the shorter name.
            // At that character, lowercase a-z beats the range 'A' to the character before 'a',
            // and both beat CJK ideographs in 一..龥. Example: "apple" against "Apple" returns -ac
            // at index 0. "a1" against "a2" matches no rule, so the loop breaks and pinyin
            // decides.
            int ms = 0;
            for (; ; ) {
                if ((ms == thisSfName.length()) || (ms == otherSfName.length())) {
                    break;
                }

                char t = thisSfName.charAt(ms);
                char o = otherSfName.charAt(ms);
                if (t != o) {
                    if ((t >= 'a') && (t <= 'z')) {
                        if ((o >= 'A') && (o < 'a')) {
                            return ac * (-1);
                        }
                        if ((o >= '一') && (o <= '龥')) {
                            return ac * (-1);
                        }
                    } else if ((t >= 'A') && (t < 'a')) {
                        if ((o >= 'a') && (o <= 'z')) {
                            return ac;
                        }
                        if ((o >= '一') && (o <= '龥')) {
                            return ac * (-1);
                        }
                    } else if ((t >= '一') && (t <= '龥') && (((o >= 'a') && (o <= 'z')) || ((o >= 'A') && (o < 'a')))) {
                        return ac;
                    }
                    if (t != o) {
                        break;
                    }
                }
                ms++;
            }

            // Pinyin decides the order, and addTime breaks ties; equal pinyin and equal addTime
            // give 0.
            int nameCompare = thisPinyin.compareTo(otherPinyin);

            if (nameCompare <= 0) {
                if (nameCompare < 0) {
                    return ac * (-1);
                }
                if (this.addTime <= otherBookItem.addTime) {
                    if (this.addTime < otherBookItem.addTime) {
                        return ac * (-1);
                    }
                    return 0;
                }
            }
            // Reached when the pinyin is greater, or when it is equal and this addTime is later.
            return ac;
        } else {
            // An unknown sortType leaves items equal, so a stable sort keeps their current order.
            result = 0;
        }
        return result;
    }

    public final long getGroupId() {
        return groupId;
    }

    public final void setMode(int mode) {
        this.mode = mode;
    }


    public final void setLastTime(long lastTime) {
        this.lastTime = lastTime;
    }

    public final void setLabel(String label) {
        this.label = label;
    }

    public final void setMarked(boolean marked) {
        this.marked = marked;
    }


    public final String getFileName() {
        return fileName;
    }

    public final void setSortIndex(int sortIndex) {
        this.sortIndex = sortIndex;
    }

    public final void setNote(String note) {
        this.note = note;
    }

    public final void setSelected(boolean selected) {
        this.selected = selected;
    }

    @Override
    public boolean equals(Object other) {
        // Identity is the file path, so an item with a null path is unequal even to itself;
        // hashCode uses the same field, so the two stay consistent.
        boolean result = true;
        if (null == other || !(other instanceof BookItem)) {
            result = false;
        } else if (null == filePath) {
            result = false;
        } else {
            result = filePath.equals(((BookItem) other).filePath);
        }
        return result;
    }

    public final long getRank() {
        return rank;
    }

    public final void setRemark(String remark) {
        this.remark = remark;
    }

    public final void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public final Uri getDbUri() {
        return dbUri;
    }

    public final void setCertificate(String certificate) {

        this.certificate = certificate;
    }

    public final String getFilePath() {
        return filePath;
    }


    public final void setCustomize(String customize) {
        this.customize = customize;
    }

    @Override
    public int hashCode() {
        int hashcode = 0;
        // With no path, the identity hash is used instead.
        if (filePath != null) {
            hashcode = filePath.hashCode();
        } else {
            hashcode = super.hashCode();
        }
        return hashcode;
    }

    public final String getBaseName() {
        return fileName;
    }

    public final String getFileExt() {
        return fileExt;
    }


    /**
     * Only the database column is written; the customize field is unchanged, and only Down or
     * Normal PDFs send the update.
     */
    public final void saveCustomizeToDb(String customize) {
        if (customize != null && customize.length() > 0) {

        }
        if (!(FileType.Pdf != fileType || (ItemState.Down != pdfState && ItemState.Normal != pdfState))) {
            ContentValues values = new ContentValues();
            values.put("_customize", customize);
            ContentResolver resolver = PdfReaderApplication.getContext().getContentResolver();
            int updateCount = resolver.update(dbUri, values, null, null);
        }
    }


    /**
     * The field is always set, but the row is written only for Down or Normal PDFs, as in
     * saveCustomizeToDb.
     */
    public final void setCustomizeAndSave(String customize) {
        this.customize = customize;
        if (FileType.Pdf == fileType
                && (ItemState.Down == pdfState || ItemState.Normal == pdfState)) {
            ContentValues values = new ContentValues();
            values.put("_customize", customize);
            ContentResolver resolver = PdfReaderApplication.getContext().getContentResolver();
            resolver.update(dbUri, values, null, null);
        }
    }

    /**
     * Builds a new two-line array on every call: the name, then the formatted add date and size
     * separated by two spaces; a null name shows as an empty string.
     */
    public final String[] getDisplayLines() {

        displayLines = new String[2];
        displayLines[0] = fileName;
        Date date = new Date(addTime);
        displayLines[1] = DateUtil.formatDate(date) + "  " + DateUtil.formatSize(fileSize);

        if (null == displayLines[0]) {
            displayLines[0] = "";
        }
        if (null == displayLines[1]) {
            displayLines[1] = "";
        }
        return displayLines;
    }

    public final String getFileKey() {
        return fileKey;
    }


    public final void setTempIconPath(String tempIconPath) {
        this.tempIconPath = tempIconPath;
    }


    public final String getPinyin() {
        return pinyin;
    }


    /**
     * Same steps and results as renameFile except that the database row is left unchanged.
     */
    public final boolean renameFileLocal(String fileName) {
        boolean result = false;
        if (fileName != null && fileName.length() > 0) {

        }
        File file = new File(filePath);
        if (file.exists()) {
            File cerFile = new File(filePath.substring(0, filePath.length() - 4) + ".cer");
            File cmt = new File(filePath + ".cmt");
            ArrayList<File> oldIcons = AppSettings2.getIconFiles(fileKey, fileSize);
            File newFile = new File(file.getParent() + File.separator + fileName + "." + fileExt);
            if (file.renameTo(newFile)) {
                this.fileName = fileName;
                filePath = newFile.getAbsolutePath();
                newFile.setLastModified(this.addTime);

                this.fileKey = ActivationUtil.toCoverKey(fileName) + "-" + fileSize;
                if (!TextUtils.isEmpty(this.fileName)) {
                    this.pinyin = PinyinUtil.toPinyin(this.fileName);
                }
                if (filePath.length() > 0) {
                }
                if (cerFile.exists()) {
                    cerFile.renameTo(new File(filePath.substring(0, filePath.length() - 4) + ".cer"));
                }
                if (cmt.exists()) {
                    File newCmt = new File(filePath + ".cmt");
                    if (!cmt.renameTo(newCmt)) {
                    }

                }
                if (oldIcons != null && oldIcons.size() != 0) {
                    for (int i = 0; i < oldIcons.size(); i++) {
                        File oldIcon = oldIcons.get(i);
                        File newIcon = new File(oldIcon.getParent() + File.separator + fileKey + ".png");
                        if (!oldIcon.renameTo(newIcon)) {
                        }
                    }
                }
                result = true;
            }
        }

        return result;
    }


    public final long getAddTime() {
        return addTime;
    }


    /**
     * Only the in-memory name and path change; the file is not renamed on disk, and fileKey and
     * pinyin keep their values. The result is always true, even though setLastModified has no
     * effect when no file exists at the new path.
     */
    public final boolean renameFileOnly(String fileName) {

        File file = new File(filePath);
        File newFile = new File(file.getParent() + File.separator + fileName + "." + fileExt);
        this.fileName = fileName;
        filePath = newFile.getAbsolutePath();
        newFile.setLastModified(this.addTime);
        return true;
    }


    public final long getFileSize() {
        return fileSize;
    }


    public final long getLastTime() {
        return lastTime;
    }


    public final int getProgress() {
        return progress;
    }


    /**
     * True for a download that has no progress listener attached yet.
     */
    public final boolean isDownloadPending() {
        return (pdfState == ItemState.Down) && progressListener == null;
    }


    /**
     * Runs only when the item is downloading and progress is exactly 100. It then drops the last
     * four characters of the path, stores path, length, _oldrecord 0 and last time in the row, and
     * gives the key its size suffix.
     */
    public final void finishDownload() {
        if (ItemState.Down == pdfState && 100 == progress) {
            this.pdfState = ItemState.Normal;
            filePath = filePath.substring(0, filePath.length() - 4);
            ContentValues values = new ContentValues();
            values.put("_abspath", filePath);
            values.put("_lenth", fileSize);
            values.put("_oldrecord", 0);
            values.put("_lasttime", lastTime);
            ContentResolver resolver = PdfReaderApplication.getContext().getContentResolver();
            resolver.update(dbUri, values, null, null);

            this.fileKey = ActivationUtil.toCoverKey(fileName) + "-" + fileSize;
        }
        // The view is notified even when the state did not change.
        if (null != listener) {
            PdfReaderApplication.getHandler().post(new DownloadFinishRunnable(this));
        }
    }


    public final Uri getFileUri() {
        return fileUri;
    }

    public final String getLabel() {
        return label;
    }

    public final String getNote() {
        return note;
    }

    public final String getCertificate() {
        return certificate;
    }

    public final int getMode() {
        return mode;
    }

    /**
     * Increments openCount and stamps the current time before the write, whereas updateReadInfo
     * writes the values unchanged; it then makes this the current book and raises RecentTops.
     */
    public final void recordOpen() {
        openCount++;
        lastTime = System.currentTimeMillis();
        ContentResolver resolver = PdfReaderApplication.getContext().getContentResolver();
        ContentValues values = new ContentValues();
        values.put("_opencount", openCount);
        values.put("_lasttime", lastTime);
        int updateReadinfo = resolver.update(dbUri, values, null, null);

        PdfReaderApplication.setCurrentBook(this);
        ActivationManager.getInstance().notifyEvent(ActiveEvent.RecentTops);
    }

    /**
     * In list mode, the first book of each folder group shows the folder line.
     */
    public final boolean isGroupHead() {
        return groupHead;
    }

    public final void setGroupHead(boolean groupHead) {
        this.groupHead = groupHead;
    }

    /**
     * The reader keeps a book's comments beside it in "<path>.cmt".
     */
    public final boolean hasComment() {
        return filePath != null && new File(filePath + ".cmt").exists();
    }

    /**
     * Changes the counters in memory only; updateReadInfo can write them to the row later.
     */
    public final void recordOpenLocal() {
        openCount++;
        lastTime = System.currentTimeMillis();
    }

}
