/*
 * Runs the document reader screen. On start it finds the file to show from the launching intent, a
 * book provider row or saved instance state, and opens it on a background thread through
 * PageController. The document is drawn by a PdfReaderController placed inside a FrameLayout. One
 * ReaderMessageHandler, mProgressHandler, carries delayed UI work such as alpha fades of floating
 * bars, exit dialogs and error toasts. MenuPanel's mode number decides whether a touch turns
 * pages, goes to tab dispatch or goes to the CmtDrawView drawing layer. Annotation tool settings
 * are kept in commentInfors, keyed by drawable id; they are loaded from default shared preferences
 * in onStart and written back in onPause along with the page number and bookmarks.
 */
package com.dalralio.pdfreader;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Xml;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.dalralio.R;
import com.dalralio.bookmanager.AppSettings2;
import com.dalralio.bookmanager.active.ActivationUtil;
import com.dalralio.bookstore.action.StatisticsReporter;
import com.dalralio.bookstore.cache.DownloadUtil;
import com.dalralio.pdfreader.comment.CmtDrawView;
import com.dalralio.pdfreader.comment.CmtDrawView.CmtDrawViewListener;
import com.dalralio.pdfreader.comment.CmtEle;
import com.dalralio.pdfreader.comment.Comment;
import com.dalralio.pdfreader.comment.CommentInfo;
import com.dalralio.pdfreader.exception.PageLoadException;
import com.dalralio.pdfreader.exception.PasswordNeededException;
import com.dalralio.pdfreader.exception.WrongPasswordException;
import com.dalralio.pdfreader.view.BookmarkContent;
import com.dalralio.pdfreader.view.HorizontialListView;
import com.dalralio.pdfreader.view.LovelyAlertDialog;
import com.dalralio.pdfreader.view.MainToolbarCallback;
import com.dalralio.pdfreader.view.MenuScrollLayout;
import com.dalralio.pdfreader.view.ReaderCallback;
import com.dalralio.pdfreader.view.ReaderDialog;
import com.dalralio.pdfreader.weibo.ShareManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Locale;
import java.util.Timer;

import org.xmlpull.v1.XmlPullParser;

public class PdfReaderActivity extends Activity implements
        BookmarkListener, CmtDrawViewListener, MainToolbarCallback, ReaderCallback {
    /**
     * Static handle to the live instance. It is set in onCreate and cleared to null in onDestroy,
     * so outside code that reads it gets null after the screen is destroyed.
     */
    public static PdfReaderActivity mDroidReaderActivity = null;

    static final String TAG = PdfReaderActivity.class.getName();
    private static final boolean DEBUG = false;
    /**
     * Gap in milliseconds that onTouchEvent uses after a stylus lift (mZ8PenWriteUpTime). A finger
     * touch that goes down sooner than this is swallowed, and a later one ends pen mode. Example:
     * lift at 1000 and finger down at 1300 gives a gap of 300, so the touch is ignored; finger
     * down at 1600 gives 600, so writing ends.
     */
    private static final long Z8_PEN_HANDLE_WRITE_TIME = 500L;
    PdfReaderApplication mApplication;

	/**
	 * Spacing between queued fade messages. fadeTraTurnPageButton queues eight of them at 0, 100,
	 * ..., 700 ms, and the update*Message helpers delay their single message by the same amount.
	 */
	private final int UPDATE_TRANSPARENT_MILLISECONDS = 100;

    /**
     * Dialog ids used with showDialog, removeDialog, onCreateDialog and onPrepareDialog. Each id
     * that is built must also have a case in onCreateDialog, or showDialog gets a null dialog.
     */
    private final static int DIALOG_GET_PASSWORD = 1;
    private final static int DIALOG_COMMENT_SETTING = 7;
    private final static int DIALOG_CLEAR_COMMENT = 8;
    private final static int DIALOG_HIT_SHARE_SINA = 10;
    public final static int DIALOG_SHARE_FULL = 13;
    private final static int DIALOG_SHARE_APART = 14;
    private static final int DIALOG_TOP_GOTO = 15;
    private static final int DIALOG_CROP_PAGE = 16;
    private static final int DIALOG_EXIT_TIPS = 17;
    public static final int DIALOG_INSTALL_COLOR = 18;

    /**
     * What-codes sent to mProgressHandler. Several are public so other classes can post the same
     * codes to the handler registered with PdfReaderApplication.
     */
    public static final int OPEN_BOOKMAEK_VIEW = 0x147;
    public static final int CLOSE_BOOKMARK_VIEW = 0x146;
    public static final int REMOVE_EXIT_DIALOG = 0x149;
    /**
     * Intent extra keys read in onCreate. The "abspath" value becomes mFilePath, and the "_id"
     * value is parsed as the book provider row uri, mUri.
     */
    public static final String INTENT_EXTRA_DATE = "abspath";
    public static final String INTENT_EXTRA_DATA_ID = "_id";

    protected static final int NOTIFY_PAGE_CHANGE = 0x114;

    // 标记滚动条显示状态
    protected static final int SHOW_SEEKBAR = 0x108;
    // 标记滚动条退出显示状态
    protected static final int STOP_SHOW_SEEKBAR = 0x110;
    // 标记底部标题条更新显示状态
    protected static final int UPDATE_MAIN_BAR = 0x112;
    // 标记左边箭头淡出
    protected static final int LPAGE_BUTTON_ALPHA_GRADUAL = 0x116;
    // 标记右边箭头淡出
    protected static final int RPAGE_BUTTON_ALPHA_GRADUAL = 0x118;

    /**
     * Screenshot kinds used by genCurScreenViewBmp and getSharedFile: 0 is the whole current view,
     * 1 is the view cut along a Path through getTearedBitmap, and 2 is a rectangle taken from a
     * crops array. File names mark them -E, -L and -R.
     */
    public static final int TYPE_SCREEN_SHOP_TYPE_FULL = 0;
    public static final int TYPE_SCREEN_SHOP_TYPE_TEAR = 1;
    public static final int TYPE_SCREEN_SHOP_TYPE_RECT = 2;

    protected static final int UPDATE_COMMENT_DIALOG_TRANSPARENT = 0x120;
    protected static final int UPDATE_MANUAL_CROP = 0x122;

    protected static final int TABLOGIC_SHOW_FROM_SINGLETAP = 312;


    protected static final int SHOW_LOADING_DIALOG = 0x189;
    protected static final int HIDE_LOADING_DIALOG = 0x190;

    // 滚动状态改变靠边箭头透明度
    protected static final int MUL_PAGE_BUTTON_ALPHA_GRADUAL = 0x136;
    /**
     * Delay before the first queued fade message. With 0 the first alpha step is handled at once.
     */
    private final int mPageButtonDelay = 0;
    private final int mMulPageButtonDefaultAlpha = 255;

    protected static final int SHOW_DIALOG_GOTO = 0x144;

    protected static final int TABLOGIC_GOTO_ERROR_PAGENO = 0x142;
    protected static final int SHOW_PART_SHARE_IMG = 0X145;


    protected static final int UPDATE_MULTURNPAGE_DIALOG_TRANSPARENT = 0x132;
    // 后台保存文件消息
    protected static final int SAVE_FILE_MESSAGE = 0x134;
    protected static final int START_EAMIL_ERROR = 0x124;
    private static final int CMT_APRT_SHARE_TIPS = 0x148;
    public static final int SHOW_EXIT_DIALOG = 336;
   
    public static final int DOWNLOAD_CER_SUCCESS_TIPS_REOPEN = 337;
    public static final int DOWNLOAD_CER_SUCCESS_TIPS = 339;
    public static final int DOWNLOAD_CER_FAILED_TIPS = 338;

    /**
     * Preference keys for the multi-page-turn bar position. readPdfPreferences reads them with
     * screen-based defaults. saveCommentToDb writes them only while the traditional turn-page
     * status is off.
     */
    private static final String KEY_MUL_TURN_WINDOW_X = "key_mul_turn_pagex";
    private static final String KEY_MUL_TURN_WINDOW_Y = "key_mul_turn_pagey";

    /**
     * Page view created in onCreate around mDocument. Touches in normal mode are passed to its
     * onTouchPage.
     */
    protected PdfReaderController mReaderView = null;

    /**
     * Menu and tab controller built once in constructTablogicView. onStart uses a null value here
     * to know that the document has not yet been opened.
     */
    MenuPanel mTabLogic;

    /**
     * Document and page state shared with the reader view, MenuPanel, BookmarkContent and
     * TextSelectAction. It is created once in onCreate and set to null in onDestroy.
     */
    protected PageController mDocument = null;

    /**
     * Settings singleton. It is bound to this activity and mUri on the first onStart; later
     * onStart calls only refresh the turn-page bars from it.
     */
    AppSettings mSettings;

    /**
     * Book provider row for the open file. It comes from the "_id" extra, or from the query or
     * insert in dealWithNotFromBM. Page and book id updates go through it, and they are skipped
     * while it is null.
     */
    private Uri mUri;

    private Bundle mSavedInstanceState;
    private FrameLayout mFrameLayout;
    ReaderDialog mGotoDialog;
    private ReaderDialog mColorDictDialog;
    private Dialog mCropDialog;
    private Dialog mShareDialog;
    int mWidth;
    int mHeight;
    float mDensity;

    ImageButton mNextButton;
    ImageButton mPrevButton;
    AlertDialog mProgressDialog;
    String mFilename;
    String mFilePath;
    String mPassword;
    /**
     * Page to open first. -1 means none is known. It is filled from provider column 13, and
     * modifyFilePath opens this page when it is above 0, otherwise page 1.
     */
    private int mStartPageNo = -1;
    /**
     * Path stored in provider column 1. When present it replaces the extra path as mFilename in
     * dealWithProvider.
     */
    private String mAbsPdfPathDb = null;

    /**
     * One-shot page number that pre-fills the goto dialog. onPrepareDialog writes it into the edit
     * text and then resets it to -1.
     */
    int mAnnotLinkPageNo = -1;

    private View mTurnPageView = null;

    View mCmtControlLayoutIndexView = null;
    View mCmtPenControlLayoutView = null;
    private ImageView penStyleControl = null;

    Dialog mPasswdDialog = null;
    PopupWindow mBuddleDialog = null;
    PopupWindow mCmtToolbar = null;
    PopupWindow mMulTurnPageToolbar = null;
    ImageView mThumbPageImageView = null;
    String mPasswdHint = "";
    /**
     * Annotation model that drives mCDV. onCreate builds it, and PageController receives it
     * through setComment.
     */
    Comment mComment = null;
    CmtDrawView mCDV = null;
    /**
     * Set when a share action starts a background save or send thread.
     */
    boolean mIsShareUi = false;
    /**
     * Set while a part-share flow is active, by DIALOG_HIT_SHARE_SINA and DIALOG_SHARE_APART.
     * onResume and restoreAllComents clear it and return the tab mode to 0.
     */
    private boolean mIsSharePartFlags = false;
    float mCmtDialogX = 0;
    float mCmtDialogY = 0;
    private View mViewBuddle;
    private View mViewCmt;
    private View mViewMulTurnPage;

    /**
     * Fade thresholds for onTouchEvent. A touch queues a comment-bar fade only while mDefaultAlaph
     * is at least 31, and a multi-turn fade only while mMulButtonDefaultAlaph is above 91.
     */
    private final int mMinAlaph = 31;
    private final int MulMinAlaph = 91;

    /**
     * Current alpha of the comment tool bar and of the multi-turn bar. The restore methods put
     * them back to fully opaque (255).
     */
    int mDefaultAlaph = 255;
    int mMulButtonDefaultAlaph = 255;

    /**
     * -1 until readPdfPreferences loads the stored or default position. showMulTurnPageButton and
     * onConfigurationChanged overwrite it with the bottom-right corner.
     */
    int mMulTurnPagePosX = -1;
    int mMulTurnPagePosY = -1;
    float mMulTurnPageDialogX = 0;
    float mMulTurnPageDialogY = 0;

    /**
     * Screen position of the comment tool bar popup. It is recomputed from the screen size in
     * showCmtTool and onConfigurationChanged, and pinned to 20,20 by updateCmtToolbar.
     */
    int mCmtPosX;
    int mCmtPosY;
    /**
     * Thumbnail shown in the full-share dialog. It is either the whole view or the requested
     * rectangle.
     */
    Bitmap mWXBitmap;
    /**
     * Drawable id of the tool whose settings dialog is open. It is static and is set by
     * showSettingDialog before showDialog, because onPrepareDialog picks its visible rows and its
     * CommentInfo by this value.
     */
    public static int COMMENT_SETTINGDIALOG_TYPE = 0;

    GridView mColorGridView;
    private GridView mSizeGridView;
    private TextView mColorSizeiew;

    private LinearLayout mBookMenuLayout;
    MenuScrollLayout menuScrollLayout;
    BookmarkContent mBookMarkContent;

    @SuppressWarnings("rawtypes")
    HashMap commentInfors = new HashMap();
    /**
     * Drawable ids for the comment control list. mCommentControlElesAll holds the same ids plus
     * the underline and delete-line tools. Only the longer array is the key set for commentInfors
     * and the preference keys.
     */
    int[] mCommentControlEles = new int[] { R.drawable.comment_layout_control_word,
            R.drawable.comment_layout_control_pen, R.drawable.comment_layout_control_text,
            R.drawable.comment_layout_control_cmt, R.drawable.comment_layout_control_line,
            R.drawable.comment_layout_control_arrow, R.drawable.comment_layout_control_rect,
            R.drawable.comment_layout_control_circle, R.drawable.comment_layout_control_remove };
    private int[] mCommentControlElesAll = new int[] { R.drawable.comment_layout_control_word,
            R.drawable.comment_layout_control_underline, R.drawable.comment_layout_control_deleteline,
            R.drawable.comment_layout_control_pen, R.drawable.comment_layout_control_text,
            R.drawable.comment_layout_control_cmt, R.drawable.comment_layout_control_line,
            R.drawable.comment_layout_control_arrow, R.drawable.comment_layout_control_rect,
            R.drawable.comment_layout_control_circle, R.drawable.comment_layout_control_remove };
    /**
     * Icons for the floating comment tool bar grid, which CommentImageAdapter reads.
     */
    int[] mCommentImage = { R.drawable.hand, R.drawable.pencil, R.drawable.marker, R.drawable.text,
            R.drawable.cmt_settings_bg, R.drawable.undo, R.drawable.clear_all, R.drawable.comment_exit };
    /**
     * Cells of the 3x3 multi-turn grid in row order. The zeros are empty corners, and position 4
     * is the centre, which updateMulTurnPageButtonByPosition can address.
     */
    int[] mMulTurnPageImage = { 0, R.drawable.mul_up_page, 0, R.drawable.mul_left_page,
            R.drawable.mul_center_page, R.drawable.mul_right_page, 0, R.drawable.mul_down_page, 0 };

    int[] mCommentSizeImage = { R.drawable.pen_size_1, R.drawable.pen_size_2, R.drawable.pen_size_3,
            R.drawable.pen_size_4, R.drawable.pen_size_5, R.drawable.pen_size_6,
            R.drawable.pen_size_7, R.drawable.pen_size_8 };
    /**
     * Stroke colour palette, indexed by CommentInfo's colour index; the top byte of each entry is
     * alpha. mFillColorId is the fill palette. Its index 0 has an alpha byte of zero, and fill
     * index 0 is the default in readPdfPreferences.
     */
    int[] mColorId = { 0xffff0000, 0xff0000ff, 0xff00ff00, 0xffffff00, 0xffff00ff, 0xff00ffff,
            0xff000000, 0xffffffff };
    int[] mFillColorId = { 0x00000000, 0xff0000ff, 0xff00ff00, 0xffffff00, 0xffff00ff, 0xff00ffff,
            0xffff0000, 0xffffffff };
    /**
     * Size tables indexed by CommentInfo's size index: stroke width for pen-like tools, text size
     * for the text tool. onPrepareDialog searches them for the selected element's width.
     */
    float[] mPenSize = { 1.0f, 2.0f, 3.0f, 4.0f, 5.0f, 6.0f, 7.0f, 8.0f };
    float[] mTextSize = { 15.0f, 23.0f, 31.0f, 39.0f, 47.0f, 55.0f, 63.0f, 71.0f };
    float[] mTextSizeShadow = { 5.0f, 7.0f, 9.0f, 11.0f, 13.0f, 15.0f, 17.0f, 19.0f };

    /**
     * Current alpha of the left and right traditional page buttons. fadeTraTurnPageButton sets
     * them to 0xff when a fade starts.
     */
    int mLAlpha = 255;
    int mRAlpha = 255;
    LinearLayout mAniLayout = null;
    private ImageView mAniImageView = null;
    TextView mAniTextView = null;

    /**
     * Becomes non-null on the first doDestory. A second exit request then does not start another
     * CloseDocumentRunnable.
     */
    private Thread destoryThread = null;
    /**
     * Background opener thread. openDocument creates one only when this is null, and
     * destoryOpenThread joins it and clears it.
     */
    private Thread mOpenThread = null;
    /**
     * Back presses counted toward exit. BackCountResetTask resets it two seconds after the first
     * press.
     */
    int mBackCount = 0;
    CommentInfo mCurrentCommentInfo = null;
    int index = 0;
    CommentControlClickListener mCommentListItemListener = null;
    private boolean mNeedRestorCmtDialog = false;
    CommentControlAdapter mCommentListAdapter = null;
    HorizontialListView comment_control_listview = null;
    /**
     * Event time of the last stylus lift. 0 means no stylus stroke is waiting to be ended by a
     * finger touch.
     */
    private long mZ8PenWriteUpTime = 0;

    /**
     * Created at field initialisation, so it already exists when onCreate hands it to
     * PdfReaderApplication. onDestroy removes all its messages and then sets it to null.
     */
    protected Handler mProgressHandler = new ReaderMessageHandler(this);

    /**
     * 是否能办写笔
     *
     * @return
     */
    private boolean canPenWrite() {
        // True only when every condition holds: the device flag and pen setting are on, the
        // comment control and pen control panels are hidden or absent, no manual or zoom crop
        // panel is shown, and the draw view's current draw type is not 7.
        return AppSettings2.isZ8Model &&
                mSettings.isZ8PenWriteOpen() &&
                !mTabLogic.getCommentControlView().isShown() &&
                (mCmtPenControlLayoutView == null || !mCmtPenControlLayoutView.isShown()) &&
                !mTabLogic.isManualCropShown() &&
                !mTabLogic.isZoomCropShown() &&
                mCDV.curDrawType() != 7;
    }

    /**
     * Must run after mDocument and mCDV exist and after readyOpenPdf has set mFilename. The panel
     * is then shared with the reader view and TextSelectAction.
     */
    private void constructTablogicView() {
        mTabLogic = new MenuPanel(this, mFrameLayout, this, mDocument, mCDV);
        String title = null;
        try {
            // Takes the text between the last "/" and the last ".", so "/sdcard/a/book.pdf" gives
            // "book", which is saved as "book_name". A name with no "." or a null mFilename throws
            // here; the empty catch then leaves title null and writes no preference.
            title = mFilename.substring(mFilename.lastIndexOf("/") + 1,
                    mFilename.lastIndexOf("."));
            PreferenceManager
                    .getDefaultSharedPreferences(this).edit().putString("book_name", title)
                    .commit();
        } catch (Exception e) {
        }
        mTabLogic.setupTabView(title, mStartPageNo);
        mTabLogic.setEnabledFlag(true);
        mReaderView.setTabLogic(mTabLogic);
        TextSelectAction.getInstanse().setTabLogic(mTabLogic);
    }

    /**
     * Copies the asset "lambskin.jpg" to default.jpg in the app files directory, and only when
     * that file is not there yet. It copies in 4096-byte chunks, and any IOException is swallowed,
     * which can leave a partial file.
     */
    final void copyAssetsLambskinToStorage() {
        final String dstFile = getFilesDir().getAbsolutePath() + "/default.jpg";
        ScreenUtil.ensureFile(dstFile);
        File dstF = new File(dstFile);
        if (!dstF.exists()) {
            try {
                InputStream in = getAssets().open("lambskin.jpg");
                OutputStream out = new FileOutputStream(dstF);
                byte data[] = new byte[4096];
                int read;
                while ((read = in.read(data)) > 0) {
                    out.write(data, 0, read);
                }
                in.close();
                out.close();
            } catch (IOException ioe) {
            }
        }
    }

    /**
     * Popup size 190x195 matches the offsets in showMulTurnPageButton, which places it flush with
     * the bottom-right corner. It is not focusable, so key events stay with the activity, yet it
     * still takes touches.
     */
    private void createMulTurnPageBar() {
        mViewMulTurnPage = getLayoutInflater().inflate(R.layout.multurnpage_toolbar_dialog, null);
        mMulTurnPageToolbar = new PopupWindow(mViewMulTurnPage, 190, 195);

        mMulTurnPageToolbar.setFocusable(false);
        mMulTurnPageToolbar.setTouchable(true);
        mMulTurnPageToolbar.setOutsideTouchable(true);
    }

    /**
     * Links a file opened from an intent to the book provider. It looks the file up by canonical
     * path with "/mem/" rewritten to "/mnt/". A found row whose stored file exists supplies the
     * row id (mUri), start page (13), crop flag (16) and crop path (14), and gets its "_lasttime"
     * updated. With no row, a new row is inserted with open count 1, file length and time, and
     * mUri becomes the returned uri.
     */
    private void dealWithNotFromBM() {
        Cursor cursor = null;
        long lasttime = 0;
        File dbFile = new File(mFilename);
        lasttime = System.currentTimeMillis();
        String canonicalPath = null;
        try {
            // The canonical path resolves links so the same file always maps to one row. If
            // resolving fails, the absolute path is used instead.
            canonicalPath = getDirectlyPath(dbFile.getCanonicalPath());
        } catch (IOException e1) {
            canonicalPath = getDirectlyPath(dbFile.getAbsolutePath());
        }
        ContentResolver cr = getContentResolver();
        String selection = "_abspath=?";
        cursor = cr.query(
                Uri.parse("content://com.dalralio.bookmanager.BooksDBProvider/currentTable"),
                ScreenUtil.projection, selection, new String[] { canonicalPath }, null);
        if (null != cursor) {
            String currentFlag = null;
            String pathString = null;
            ContentValues values;
            if (cursor.moveToFirst()) {
                mAbsPdfPathDb = cursor.getString(1);
                if (new File(mAbsPdfPathDb).exists()) {
                    int id = cursor.getInt(0);
                    mStartPageNo = cursor.getInt(13);
                    currentFlag = cursor.getString(16);
                    pathString = cursor.getString(14);

                    mUri = Uri.withAppendedPath(
                            Uri.parse("content://com.dalralio.bookmanager.BooksDBProvider/currentTable"),
                            "" + id);
                    values = new ContentValues();
                    values.put("_lasttime", lasttime);
                    cr.update(mUri, values, null, null);
                }
            } else {
                values = new ContentValues();
                values.put("_abspath", canonicalPath);
                values.put("_opencount", "1");
                values.put("_lenth", dbFile.length());
                values.put("_lasttime", lasttime);
                values.put("_oldrecord", 0);
                mUri = cr.insert(
                        Uri.parse("content://com.dalralio.bookmanager.BooksDBProvider/currentTable"),
                        values);
            }
            cursor.close();
            // Runs even when no matching row was found, or the stored file is gone; in those cases
            // both values are still null.
            mSettings.checkBookHasCrop(currentFlag, pathString);
        }
    }

    /**
     * Reads the row at mUri: stored path (1), start page (13), crop flag (16), crop path (14),
     * book id (3), ad page (4) and url (5). An empty or missing row leaves zeros and nulls. The
     * stored path wins over the extra path as mFilename, and the book id step then runs with those
     * values.
     */
    private void dealWithProvider(Intent intent) {
        Cursor cursor = getContentResolver().query(mUri, ScreenUtil.projection, null, null, null);
        int cer_id = 0;
        int adPageNo = 0;
        String url = null;
        String currentFlag = null;
        String savepath = null;
        if (cursor != null && cursor.moveToFirst()) {
            mAbsPdfPathDb = cursor.getString(1);
            mStartPageNo = cursor.getInt(13);
            currentFlag = cursor.getString(16);
            savepath = cursor.getString(14);
            cer_id = cursor.getInt(3);
            adPageNo = cursor.getInt(4);
            url = cursor.getString(5);
        }
        if (cursor != null) {
            cursor.close();
        }

        if (mFilePath != null) {
            if (mAbsPdfPathDb != null) {
                mFilename = mAbsPdfPathDb;
            } else {
                mFilename = mFilePath;
            }
        }

        mSettings.checkBookHasCrop(currentFlag, savepath);
        readBookIdFromCer(mFilename, cer_id, adPageNo, url);
    }

    /**
     * 销毁文件打开线程
     */
    final void destoryOpenThread() {
        // Interrupts and then joins the opener thread, so the caller blocks until it ends.
        // Clearing the field afterwards lets openDocument build a fresh thread next time.
        if (mOpenThread != null) {
            try {
                mOpenThread.interrupt();
                mOpenThread.join();
                mOpenThread = null;
            } catch (InterruptedException e) {
            }
        }
    }

    /**
     * 销毁渲染线程 ,清理RENDER缓存
     */
    final void destoryRenderThread() {
        // Rendering is paused before the cache is cleared. onNewIntent calls this before closing
        // the document.
        mDocument.pauseRendering(); /* 关闭渲染线程 */
        mDocument.clearRenderCache();
    }

    /**
     * Stops and clears the page view when there is one. A null reader view is skipped.
     */
    final void destoryViewThread() {
        if (mReaderView != null) {
            mReaderView.stopView();
            mReaderView.clearView();
        }
    }

    /**
     * Called from onDestroy before super.onDestroy. It hides the seek bar, drops any pending
     * manual-crop update and dismisses the popups and the progress dialog.
     */
    private void disAppDialog() {
        mProgressHandler.sendEmptyMessage(STOP_SHOW_SEEKBAR); // 关闭滚动条
        mProgressHandler.removeMessages(UPDATE_MANUAL_CROP);
        if (mCmtToolbar != null) {
            mCmtToolbar.dismiss();
        }

        if (mMulTurnPageToolbar != null) {
            mMulTurnPageToolbar.dismiss();
        }
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
    }

    /**
     * Does nothing unless the comment tool bar is showing. When it is, the view is redrawn first,
     * then the bar is dismissed and the tab mode returns to 0.
     */
    private void dismissCmttool() {
        if (mCmtToolbar != null && mCmtToolbar.isShowing()) {
            mDocument.reloadCurrentView();
            mCmtToolbar.dismiss();
            mTabLogic.setMode(0);
        }
    }

    /**
     * <p>
     * <strong>Description:</strong> 执行程序退出
     * </p>
     */
    final void doDestory() {
        // Shows the exit dialog through the handler, then closes the document on a new thread, but
        // only on the first call. A repeat call clears the upgrade flag and asks the handler to
        // remove the dialog again.
        mProgressHandler.sendEmptyMessage(SHOW_EXIT_DIALOG);
        if (destoryThread == null) {
            destoryThread = new Thread(new CloseDocumentRunnable(this));
            destoryThread.start();
        } else {
            AppSettings2.isUpgradeNeeded = false;
            mProgressHandler.sendEmptyMessage(REMOVE_EXIT_DIALOG);
        }

    }

    /**
     * Restarts the fade of each requested side. removeMessages drops a fade that is already
     * pending, so a repeat call starts from full alpha instead of doubling the steps. Eight steps
     * are queued at 0 to 700 ms in 100 ms gaps.
     */
    final void fadeTraTurnPageButton(boolean flagLeft, boolean flagRight) {
        if (flagLeft) {
            mLAlpha = 0xff;
            mProgressHandler.removeMessages(LPAGE_BUTTON_ALPHA_GRADUAL);
            for (int i = 0; i < 0x08; i++) {
                mProgressHandler.sendEmptyMessageDelayed(LPAGE_BUTTON_ALPHA_GRADUAL,
                        mPageButtonDelay + i * UPDATE_TRANSPARENT_MILLISECONDS);
            }
        }

        if (flagRight) {
            mRAlpha = 0xff;
            mProgressHandler.removeMessages(RPAGE_BUTTON_ALPHA_GRADUAL);
            for (int i = 0; i < 0x08; i++) {
                mProgressHandler.sendEmptyMessageDelayed(RPAGE_BUTTON_ALPHA_GRADUAL,
                        mPageButtonDelay + i * UPDATE_TRANSPARENT_MILLISECONDS);
            }
        }
    }

    /**
     * Builds the requested screenshot and saves it to FileName, and on success asks the media
     * scanner to index it. It returns false when the tear path is null, the source bitmap is null,
     * or no bitmap results.
     */
    final boolean genCurScreenViewBmp(String FileName, Path mPath, int type, int[] crops) {
        boolean succ = false;
        Bitmap mBmp = null;
        if (type == TYPE_SCREEN_SHOP_TYPE_FULL) {
            mBmp = getEntiredBitmap();
        } else if (type == TYPE_SCREEN_SHOP_TYPE_TEAR) {
            if (mPath == null) {
                return succ;
            }
            mBmp = getTearedBitmap(mPath, -1);
        } else if (type == TYPE_SCREEN_SHOP_TYPE_RECT) {
            Bitmap src = getEntiredBitmap();
            if (src == null) {
                return succ;
            }
            int height = src.getHeight();
            int width = src.getWidth();
            // Since crops[0] + (crops[2] - crops[0]) equals crops[2], the requested right edge is
            // kept when it fits in the bitmap, and is otherwise clamped to the bitmap edge.
            // Example on a 720x1280 bitmap with crops {100,50,800,400}: width becomes 720-100 =
            // 620 and height stays 400-50 = 350.
            int expectWidth = (crops[0] + (crops[2] - crops[0])) <= width ? (crops[2] - crops[0])
                    : width - crops[0];
            int expectHeight = (crops[1] + (crops[3] - crops[1])) <= height ? (crops[3] - crops[1])
                    : height - crops[1];
            mBmp = Bitmap.createBitmap(src, crops[0], crops[1], expectWidth, expectHeight);
        }
        if (mBmp != null) {
            succ = ScreenUtil.saveBitmap(mBmp, FileName);
            mApplication.getAppHelper().scanFile(FileName);
        } else {
            succ = false;
        }
        return succ;
    }

    /**
     * Rewrites every "/mem/" to "/mnt/" so "/mem/sdcard/a.pdf" becomes "/mnt/sdcard/a.pdf". Other
     * paths are returned unchanged. This gives one path form for provider lookups.
     */
    private String getDirectlyPath(String oldPathName) {
        if (oldPathName.contains("/mem/")) {
            return oldPathName.replace("/mem/", "/mnt/");
        } else {
            return oldPathName;
        }
    }

    /**
     * <p>
     * <strong>Description:</strong> 获取截屏文件名，序号递增直到文件不存在
     * </p>
     *
     * @param shot_type 截屏类型
     * @return
     */
    private String getSharedFile(int shot_type) {
        // Builds dir/name-page-<kind><n>.jpg and raises n until no such file exists. Example: for
        // "/sdcard/book.pdf" on page 12 with "-E0" and "-E1" taken, it returns
        // ".../book-12-E2.jpg". It returns null when the screenshot directory is null.
        String shareFilename = null;
        int shotIndex = 0;
        String path = mDocument.getDocument().fileName();
        int pageno = mDocument.getCurrentPage().mNumber;
        File file = new File(path);
        String shortFilename = file.getName();
        int dotIndex = shortFilename.lastIndexOf('.');
        String pureFilename = dotIndex < 0 ? shortFilename : shortFilename
                .substring(0, dotIndex);
        String dir = ScreenUtil.getScreenshotDir();
        if (dir != null) {
            String shotBaseName = dir + "/" + pureFilename + "-" + pageno;
            do {
                if (shot_type == 1) {
                    shareFilename = shotBaseName + "-L" + shotIndex + ".jpg";
                } else if (shot_type == 0) {
                    shareFilename = shotBaseName + "-E" + shotIndex + ".jpg";
                } else if (shot_type == TYPE_SCREEN_SHOP_TYPE_RECT) {
                    shareFilename = shotBaseName + "-R" + shotIndex + ".jpg";
                }
                file = new File(shareFilename);
                if (!file.exists()) {
                    break;
                }
                shotIndex++;
            } while (true);
        }
        return shareFilename;
    }

    final String getSummary(int strID) {
        return getString(strID);
    }

    /**
     * Inflates the previous and next page buttons and gives them listeners. The returned view is
     * added to and removed from mFrameLayout by showTraTurnPageButton.
     */
    private View getTurnPageButton() {
        LayoutInflater inflater = this.getLayoutInflater();
        mTurnPageView = inflater.inflate(R.layout.turn_page_button,
                (ViewGroup) findViewById(R.id.turnpagebutton));
        mPrevButton = (ImageButton) mTurnPageView.findViewById(R.id.button_prev);
        mPrevButton.setOnClickListener(new PrevPageClickListener(this));
        mNextButton = (ImageButton) mTurnPageView.findViewById(R.id.button_next);
        mNextButton.setOnClickListener(new NextPageClickListener(this));
        return mTurnPageView;
    }

    private void modifyFilePath() {
        if (mFilename.startsWith("file://")) {
            mFilename = mFilename.substring(7);
        } else if (!mFilename.startsWith("/")) {
            if (mFilename.startsWith("content://com.metago.astro.filesystem/")) {
                // File browser app sends this; current astro
                // versions send file:// which is handled above
                // though
                mFilename = mFilename.substring(37);
            } else {
                Toast.makeText(this, R.string.error_only_file_uris, Toast.LENGTH_SHORT).show();
                mFilename = null;
            }
        }

        if (mFilename != null) {
            if (DEBUG)
                Log.v(TAG, "" + mFilename);
            mPassword = "";
            // Opens at the stored start page when one is known, otherwise at page 1, always with
            // an empty password.
            if (mStartPageNo > 0) {
                openDocument(mStartPageNo, 0, 0);
            } else {
                openDocument(1, 0, 0);
            }
        }

    }

    /**
     * <p>
     * <strong>Description:</strong> 开始执行文件读取操作
     * </p>
     *
     * @param pageno
     * @param scale
     * @param pageModel
     */
    final void openDocumentBlock(int pageno, int scale, int pageModel) {

        // Opens the file with mFilename and mPassword. Failures are posted to mProgressHandler as
        // runnables: a password prompt, a wrong-password notice, or for anything else an error
        // toast followed three seconds later by closing.
        try {
            mDocument.openDocument(mFilename, mPassword, pageno, scale, pageModel);
        } catch (PasswordNeededException e) {
            mProgressHandler.post(new PasswordPromptRunnable(this));
            return;
        } catch (WrongPasswordException e) {
            mProgressHandler.post(new WrongPasswordRunnable(this));
            return;
        } catch (Exception e) {
            mProgressHandler.post(new OpenErrorToastRunnable(this));
            mProgressHandler.postDelayed(new CloseAfterErrorRunnable(this), 3000);
            return;
        }
        openPage(0, true);
    }

    /**
     * Loads turn-page button state, the multi-turn bar position and one CommentInfo per tool from
     * default preferences, then redraws. Default position on a 720x1280 screen with density 2 is x
     * = 720-200 = 520 and y = 1280-400-50 = 830.
     */
    private void readPdfPreferences() {
        SharedPreferences prefs = PreferenceManager
                .getDefaultSharedPreferences(this);
        if (mSettings.isTurnPageStatus()) {
            toggleTraditionalTurnPageButton(true);
        } else {
            toggleTraditionalTurnPageButton(false);
        }
        mMulTurnPagePosX = prefs.getInt(KEY_MUL_TURN_WINDOW_X, mWidth - 200);
        mMulTurnPagePosY = prefs.getInt(KEY_MUL_TURN_WINDOW_Y, mHeight
                - (int) (200.0F * mDensity) - 50);

        for (Integer eleId : mCommentControlElesAll) {
            CommentInfo mCommentInfo = new CommentInfo();
            // The first tool (text highlight) defaults to colour index 2 at alpha 80. Every other
            // tool defaults to colour index 0 at alpha 255. All tools default to fill index 0 and
            // size index 1, which is 2.0 in mPenSize.
            if (eleId == mCommentControlElesAll[0]) {
                mCommentInfo.setColorIndex(prefs.getInt("colorid" + eleId, 2));
                mCommentInfo.setAlpha(prefs.getInt("alpha" + eleId, 80));
            } else {
                mCommentInfo.setColorIndex(prefs.getInt("colorid" + eleId, 0));
                mCommentInfo.setAlpha(prefs.getInt("alpha" + eleId, 255));
            }
            mCommentInfo.setmFillColorIndex(prefs.getInt("fillcolorid" + eleId, 0));
            mCommentInfo.setSizeIndex(prefs.getInt("sizeid" + eleId, 1));
            commentInfors.put(eleId, mCommentInfo);
        }
        mDocument.reloadCurrentView();
    }

    /**
     * Sets rendering dpi and view size from preferences and the display metrics. It is called at
     * first open in onStart and again after rotation in restoreAllComents.
     */
    @SuppressWarnings("deprecation")
    private void readPreferences() {

        // загрузочка опций
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);

        if (prefs.getBoolean("dpi_auto", true)) {
            mDocument.setDpi(
                    (int) dm.xdpi, (int) dm.ydpi);
        } else {
            // A manual dpi that is zero, negative or above 4096 falls back to 160. A value that is
            // not a number throws here.
            int dpi = Integer.parseInt(prefs.getString("dpi_manual", "160"));
            if (dpi <= 0 || dpi > 4096)
                dpi = 160;
            mDocument.setDpi(dpi, dpi);
        }

        if (prefs.getBoolean("tilesize_by_factor", true)) {
            // The view size is the screen size times the factor, so the default 2.0 on 720x1280
            // gives 1440x2560.
            Float factor = Float.parseFloat(prefs.getString("tilesize_factor", "2.0"));
            mDocument.setViewSize((int) (dm.widthPixels * factor), (int) (factor.floatValue() * dm.heightPixels));
        } else {
            int sizeX = Integer.parseInt(prefs.getString("tilesize_x", "800"));
            int sizeY = Integer.parseInt(prefs.getString("tilesize_y", "600"));

            // Fixed sizes go as given when the screen is taller than it is wide, and swapped
            // otherwise. With the defaults that is 800x600 in portrait and 600x800 in landscape.
            if (dm.widthPixels < dm.heightPixels)
                mDocument.setViewSize(sizeX, sizeY);
            else
                mDocument.setViewSize(sizeY, sizeX);
        }
    }

    /**
     * Chooses the file in a fixed order. First a book manager launch (extra path plus row uri).
     * Then intent data, either a content uri whose "_data" column gives the path or a plain path.
     * Last, the saved instance state. Only the first two paths go through modifyFilePath.
     */
    private void readyOpenPdf(Intent intent) {
        if (mFilePath != null && mUri != null) {
            dealWithProvider(intent);
            modifyFilePath();
        } else if (intent.getData() != null) {
            if (intent.getData().toString().startsWith("content://")) {
                Cursor cursor = getContentResolver().query(intent.getData(), null, null, null,
                        null);
                if (cursor != null && cursor.moveToFirst()) {
                    int idx = cursor.getColumnIndex("_data");
                    if (idx != -1)
                        mFilename = cursor.getString(idx);
                }
                if (cursor != null) {
                    cursor.close();
                }
            } else {
                mFilename = intent.getData().getPath();
            }
            dealWithNotFromBM();
            modifyFilePath();
        } else if (mSavedInstanceState != null) {
            // Restores a previous session only if its file still exists. The bundle is emptied
            // afterwards, whether or not the file exists.
            mFilename = mSavedInstanceState.getString("filename");
            if (new File(mFilename).exists()) {
                mPassword = mSavedInstanceState.getString("password");
                mDocument.zoom = mSavedInstanceState.getFloat("zoom");
                mDocument.extraRotation = mSavedInstanceState.getInt("rotation");
                openDocument(mSavedInstanceState.getInt("page"), 0, 0);
                PageController document = mDocument;
                int offsetX = mSavedInstanceState.getInt("offsetX");
                int offsetY = mSavedInstanceState.getInt("offsetY");
                // A dirty layout is re-zoomed before the scroll position is applied, so the clamps
                // below use current maxima.
                if (document.layoutDirty) {
                    document.applyZoom(null, -2.0F);
                }
                // 恢复滚动位置，并限制在可滚动范围内
                document.scrollX = offsetX;
                document.scrollY = offsetY;
                // Keeps each offset between 0 and its maximum. Example: with maxScrollX 300, a
                // saved 450 becomes 300 and a saved -20 becomes 0.
                if (document.scrollX > document.maxScrollX) {
                    document.scrollX = document.maxScrollX;
                } else if (document.scrollX < 0) {
                    document.scrollX = 0;
                }
                if (document.scrollY > document.maxScrollY) {
                    document.scrollY = document.maxScrollY;
                } else if (document.scrollY < 0) {
                    document.scrollY = 0;
                }
            }
            mSavedInstanceState.clear();
        }
    }

    /**
     * Caches the display size and density and publishes them to ScreenInfo. The left and right tap
     * bounds sit at one quarter and three quarters of the width, so 720 gives 180 and 540.
     */
    private void resetSize() {
        DisplayMetrics metrics = new DisplayMetrics();
        Display display = getWindowManager().getDefaultDisplay();
        display.getMetrics(metrics);
        mWidth = display.getWidth();
        mHeight = display.getHeight();
        ScreenInfo.screenWidth = mWidth;
        ScreenInfo.screenHeight = mHeight;
        ScreenInfo.leftBound = mWidth * 1 / 4;
        ScreenInfo.rightBound = mWidth * 3 / 4;
        mDensity = metrics.density;
    }

    /**
     * <p>
     * <strong>Description:</strong>恢复窗口尺寸, 全部重绘
     * </p>
     */
    private void restoreAllComents() {
        // Re-lays the reader out after rotation. It resets target size, tiles, offset and
        // preferences, and puts the tab mode back to 4 if the comment bar is showing, or 0 if not.
        // Any part-share flow is ended, and the bubble popup is closed.
        try {
            Display display = getWindowManager().getDefaultDisplay();
            mWidth = display.getWidth();
            mHeight = display.getHeight();
            mSettings.setScreenWidth(mWidth);
            mSettings.setScreenHeight(mHeight);
            mTabLogic.refreshTitleWidth();

            mDocument.setTargetSize(mWidth, mHeight);
            mDocument.initTileRects();
            mDocument.setOffset(0, 0);
            readPreferences();
            if (mCmtToolbar.isShowing()) {
                mTabLogic.setMode(4);
            } else {
                mTabLogic.setMode(0);
            }
            removeDialog(DIALOG_HIT_SHARE_SINA);
            if (mIsSharePartFlags) {
                mCDV.dismissPartDialogTransfer();
                mIsSharePartFlags = false;
                if (this.mDocument.getComment() != null) {
                }
                mTabLogic.setMode(0);
            }
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            if (mBuddleDialog != null && mBuddleDialog.isShowing()) {
                mBuddleDialog.dismiss();
            }
            // Polls every 20 ms on the calling thread while the opener thread is in the RUNNABLE
            // state, so the reload below does not overlap an open in progress.
            while (mOpenThread != null && mOpenThread.getState() == Thread.State.RUNNABLE) {
                try {
                    Thread.sleep(20);
                } catch (InterruptedException e1) {
                    e1.printStackTrace();
                }
                if (DEBUG)
                    Log.v(TAG, "into openDocument's state: " + mOpenThread.getState().toString());
            }

            if (mReaderView != null)
                mReaderView.reload();

            try {
                // Render mode is restored only when the page display model setting is 0.
                if (AppSettings.getSettingInstanse().getmPageDisplayModel() == 0) {
                    mDocument.restoreRenderMode();
                }

                mDocument.turnPageTo(0, true);
            } catch (PageLoadException e1) {
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * <p>
     * <strong>Description:</strong> 将批注相关的设置内容全部存入数据库，以便下次进入是恢复成上次保存的状态
     * </p>
     */
    private void saveCommentToDb() {
        // Writes four ints per tool under keys such as "colorid" followed by the drawable id, so
        // readPdfPreferences can rebuild commentInfors. The multi-turn position is stored only
        // while traditional turning is off.
        SharedPreferences.Editor prefs = PreferenceManager
                .getDefaultSharedPreferences(this).edit();
        for (Integer eleId : mCommentControlElesAll) {
            CommentInfo mCommentInfo = (CommentInfo) commentInfors.get(eleId);
            prefs.putInt("colorid" + eleId, mCommentInfo.getColorIndex());
            prefs.putInt("fillcolorid" + eleId, mCommentInfo.getmFillColorIndex());
            prefs.putInt("sizeid" + eleId, mCommentInfo.getSizeIndex());
            prefs.putInt("alpha" + eleId, mCommentInfo.getAlpha());
        }
        if (!mSettings.isTurnPageStatus()) {
            prefs.putInt(KEY_MUL_TURN_WINDOW_X, mMulTurnPagePosX).commit();
            prefs.putInt(KEY_MUL_TURN_WINDOW_Y, mMulTurnPagePosY).commit();
        }
        prefs.commit();
        mSettings.storeSettingStatus();
    }

    /**
     * Stores the current page index in "_mark5page" of the provider row. It does nothing without a
     * row uri or document.
     */
    private void savePageNoToDb() {
        if (mUri != null && mDocument != null) {
            ContentResolver cr = getContentResolver();
            ContentValues values = new ContentValues();
            values.put("_mark5page", mDocument.getPageIndex());
            int result = cr.update(mUri, values, null, null);
            if (result < 0) {
                if (DEBUG)
                    Log.v(TAG, "Failed to update page no to database!");
            }
        }
    }

    /**
     * Saves a screenshot and hands it to ACTION_SEND as image/jpeg. The provider uri is sent with
     * a read-permission grant. If no activity accepts the intent, START_EAMIL_ERROR is sent to the
     * handler. Nothing happens when no file name can be built.
     */
    final void sendPdfEmailTest(int shot_type, Path mPath, int[] crops) {
        String Filename = getSharedFile(shot_type);
        if (Filename != null) {
            genCurScreenViewBmp(Filename, mPath, shot_type, crops); /* save screeent */
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.putExtra(Intent.EXTRA_STREAM, ScreenshotProvider.getUri(Filename));
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.putExtra(Intent.EXTRA_SUBJECT, "Android" + getSummary(R.string.mail));
            intent.setType("image/jpeg");
            try {
                startActivity(intent);
            } catch (Exception e) {
                mProgressHandler.sendEmptyMessage(START_EAMIL_ERROR);
                e.printStackTrace();
            }
        }
    }

    /**
     * <p>
     * <strong>Description:</strong>显示批注控制栏
     * </p>
     */
    private void showCmtTool() {
        // Shows the bar only when it exists, is hidden, and a Comment exists. The bar is first
        // made fully opaque, and a fresh image adapter is set each time it opens.
        if (mCmtToolbar != null && !mCmtToolbar.isShowing() && mComment != null) {
            mTabLogic.setMode(0);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);

            restoreCmtDialogTransparent();
            GridView gridView = (GridView) mViewCmt.findViewById(R.id.CmtGridView);
            gridView.setAdapter(new CommentImageAdapter(this));

            // Places the bar relative to the screen: 720x1280 gives x = 576-180 = 396 and y =
            // 1280-253 = 1027. onConfigurationChanged uses the same formula.
            mCmtPosX = mWidth * 4 / 5 - 180;
            mCmtPosY = mHeight - 253;
            mCmtToolbar.showAtLocation(mFrameLayout, Gravity.NO_GRAVITY, mCmtPosX, mCmtPosY);
            mCmtToolbar.update(mCmtPosX, mCmtPosY, -1, -1);
            gridView.setOnTouchListener(new CmtDialogTouchListener(this));
        }
    }

    /**
     * Hides the tabs, shows the comment control strip, and wires its list and pen buttons. A new
     * adapter and new listeners are built on every call.
     */
    private void showCommentControlLayout() {

        mTabLogic.setTabVisible(false);
        mTabLogic.setCommentVisible(true);
        View view = mTabLogic.getCommentControlView();
        mCommentListItemListener = new CommentControlClickListener(this);
        comment_control_listview = (HorizontialListView) view
                .findViewById(R.id.comment_control_listview);
        mCommentListAdapter = new CommentControlAdapter(this);
        comment_control_listview.setAdapter(mCommentListAdapter);
        mCmtControlLayoutIndexView = view.findViewById(R.id.comment_control_layout_index);
        mCmtPenControlLayoutView = view.findViewById(R.id.comment_pen_control_layout);
        mCmtPenControlLayoutView.setOnTouchListener(new ConsumeTouchListener(this));


        TextView cancel = (TextView) mCmtPenControlLayoutView.findViewById(R.id.comment_pen_control_cancel);
        cancel.setOnClickListener(new CommentUndoListener(this));

        TextView confirm = (TextView) mCmtPenControlLayoutView.findViewById(R.id.comment_pen_control_confirm);
        confirm.setOnClickListener(new CommentRedoListener(this));

        ImageView penUndo = (ImageView) mCmtPenControlLayoutView.findViewById(R.id.comment_pen_control_undo);
        ImageView penReturn = (ImageView) mCmtPenControlLayoutView.findViewById(R.id.comment_pen_control_return);
        penStyleControl = (ImageView) mCmtPenControlLayoutView.findViewById(R.id.pen_style_control);

        penUndo.setOnClickListener(new CommentUndoOneListener(this));
        penReturn.setOnClickListener(new RedoClickListener(this));
        penStyleControl.setOnClickListener(new PenSettingClickListener(this));
    }

    /**
     * 显示开关
     *
     * @param open
     */
    final void showMulTurnPageButton(boolean open) {

        // Opening always sets a new adapter and pins the 190x195 bar to the bottom-right corner,
        // overwriting any stored position. Closing only dismisses a bar that is showing.
        if (open) {
            GridView gridView = (GridView) mViewMulTurnPage.findViewById(R.id.MulTurnPage_GridView);
            gridView.setAdapter(new MulTurnPageAdapter(this));
            mMulTurnPagePosX = mWidth - 190;
            mMulTurnPagePosY = mHeight - 195;
            mMulTurnPageToolbar.showAtLocation(mFrameLayout, Gravity.NO_GRAVITY, mMulTurnPagePosX,
                    mMulTurnPagePosY);
            gridView.setOnTouchListener(new MulTurnPageTouchListener(this));
        } else if (mMulTurnPageToolbar != null && mMulTurnPageToolbar.isShowing()) {
            mMulTurnPageToolbar.dismiss();
        }
    }

    /**
     * 控制传统翻页的显隐
     *
     * @param flag
     */
    private void showTraTurnPageButton(boolean flag) {
        // Removes the buttons from the frame before adding them again, because adding a view that
        // already has a parent throws. Showing also starts a fade on both sides.
        if (flag) {
            if (mTurnPageView.getParent() == mFrameLayout)
                mFrameLayout.removeView(mTurnPageView);
            mFrameLayout.addView(mTurnPageView, new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.FILL_PARENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
            mTurnPageView.setVisibility(View.VISIBLE);
            fadeTraTurnPageButton(true, true);
        } else {
            if (mTurnPageView.getParent() == mFrameLayout) {
                mFrameLayout.removeView(mTurnPageView);
            }
        }
    }

    private void startHanderWrite() {
        // Stylus writing uses the pen tool's saved colour, size and alpha, with the floating
        // comment tool bar at hand. Tab mode 4 is set even without a comment.
        CommentInfo mCommentInfo = (CommentInfo) this.commentInfors
                .get(Integer.valueOf(R.drawable.comment_layout_control_pen));
        showCmtTool();
        mTabLogic.setMode(4);
        if (mComment != null) {
            CmtDrawView cmtv = mComment.getDrawView();
            cmtv.penChanged(11);
            cmtv.colorChanged(mColorId[mCommentInfo.getColorIndex()]);
            cmtv.sizeChanged(mPenSize[mCommentInfo.getSizeIndex()]);
            cmtv.colorChangedByAlpha(mCommentInfo.getAlpha());
        }
    }

    /**
     * Runs BookmarkChangedRunnable on the UI thread, whatever thread reports the change.
     */
    @Override
    public void OnBookmarkChanged() {
        runOnUiThread(new BookmarkChangedRunnable(this));
    }

    @Override
    public void changePenControlViewTip(int color) {
        if (penStyleControl != null) {
            penStyleControl.setBackgroundColor(color);
        }
    }

    /**
     * Unselects the current element and redraws before the comment layer is hidden, so the
     * selection does not stay drawn.
     */
    @Override
    public void closeComment() {
        if (mComment.getCurCmtPage() != null
                && mComment.getCurCmtPage().curEle() != null) {
            mComment.getCurCmtPage().unSelectComment();
            mDocument.reloadCurrentView();
        }

        mReaderView.hideComment();
        mTabLogic.setMode(0);
        if (mCommentListAdapter != null) {
            mCommentListAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Showing always applies. Hiding happens only when the touch is below the top edge of the
     * control strip and the strip is visible, and only then is the touch reported as consumed.
     * Example: screen height 1280 with a strip 200 high gives a threshold of moveY > 1080.
     */
    @Override
    public boolean commentControlViewChange(boolean isShow, float moveY) {
        boolean cosunmeTouch = false;
        if (isShow) {
            mTabLogic.setCommentVisible(isShow);
        } else {
            if (moveY > AppSettings.getSettingInstanse().getScreenHeight()
                    - mTabLogic.getCommentControlView().getHeight()) {
                if (mTabLogic.getCommentControlView().isShown()) {
                    mTabLogic.setCommentVisible(isShow);
                    cosunmeTouch = true;
                }
            }
        }

        return cosunmeTouch;
    }

    /**
     * Draws the current view into the bitmap owned by the reader view and returns that same
     * object, or null if it is missing or recycled.
     */
    public Bitmap getEntiredBitmap() {
        Bitmap bm = mReaderView.getBitmap();
        if (bm != null && !bm.isRecycled()) {
            Canvas canvas = new Canvas(bm);
            mReaderView.drawTo(canvas);
        } else {
            bm = null;
        }
        return bm;
    }

    /**
     * On OutOfMemoryError it sends CMT_APRT_SHARE_TIPS to the handler and returns null.
     */
    @Override
    public Bitmap getTearedBitmap(Path mPath, int page) {
        Bitmap bm = null;
        try {
            Bitmap src = getEntiredBitmap();
            bm = mDocument.applyPageCurl(src, mPath, page);
        } catch (OutOfMemoryError e) {
            mProgressHandler.sendEmptyMessage(CMT_APRT_SHARE_TIPS);
        }
        return bm;
    }


    /**
     * Hides the tabs only when they are shown, first dismissing the light tip if it is visible and
     * still has tip times left.
     */
    @Override
    public void hideMainToolbar() {
        if (mTabLogic != null && mTabLogic.isTabShown()) {

            if (mSettings.getLightLeftTipTimes() > 0
                    && mTabLogic.isLightTipShown()) {
                mTabLogic.dismissLightTip();
            }
            mTabLogic.setTabVisible(false);
        }
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A positive result code is taken as a page number and jumped to, for example 15 goes to
        // page 15. Activity.RESULT_OK (-1) and RESULT_CANCELED (0) do nothing here.
        if (resultCode > 0) {
            if (mDocument != null) {
                mDocument.requestJump();
                mDocument.setJumpPage(resultCode);
                mDocument.clearRenderCache();
            }
            try {
                mDocument.gotoPageAndRemember(resultCode);
            } catch (PageLoadException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * MenuPanel gets the first chance to use Back. Otherwise the first press shows a toast and
     * schedules a reset after two seconds, and a second press within that time exits through
     * doDestory.
     */
    @Override
    public void onBackPressed() {
        if (!mTabLogic.handleBack()) {
            mBackCount++;
            if (mBackCount >= 2) {
                doDestory();
            } else {
                Toast.makeText(this, this.getText(R.string.activ_exit), Toast.LENGTH_SHORT).show();
                new Timer().schedule(new BackCountResetTask(this), 2000);
            }
        }
    }

    /**
     * Called when the menu closes. It brings back whichever floating bars onOpen hid: the
     * multi-turn bar when traditional turning is off, and the comment bar if it had been showing.
     */
    @Override
    public void onClose() {
        showMulTurnPageButton(!mSettings.isTurnPageStatus());
        if (mNeedRestorCmtDialog) {
            showCmtTool();
            mNeedRestorCmtDialog = false;
        }
        if (mSettings.isTurnPageStatus()) {
            toggleTraditionalTurnPageButton(true);
        } else {
            toggleTraditionalTurnPageButton(false);
        }
    }

    /**
     * The order matters. Zoom and cached sizes reset first, then dialogs and comments adapt,
     * restoreAllComents re-lays out the document, and only then are popups placed again using the
     * new mWidth and mHeight.
     */
    @Override
    public synchronized void onConfigurationChanged(Configuration newConfig) {
        mDocument.resetZoom(); /* 重置缩放因子 */
        super.onConfigurationChanged(newConfig);
        resetSize();
        TextSelectAction.getInstanse().clearTextSelect();
        if (mGotoDialog != null) {
            mGotoDialog.updateLayout();
            mGotoDialog.getDialogView().requestLayout();
        }
        if (mColorDictDialog != null) {
            mColorDictDialog.updateLayout();
            mColorDictDialog.getDialogView().requestLayout();
        }
        if (mComment != null) {
            mComment.screenRotated();
        }
        restoreAllComents();

        if (mCmtToolbar.isShowing()) {
            mCmtPosX = mWidth * 4 / 5 - 180;
            mCmtPosY = mHeight - 253;
            mCmtToolbar.dismiss();
            mCmtToolbar.showAtLocation(mFrameLayout, Gravity.NO_GRAVITY, mCmtPosX, mCmtPosY);
        }
        if (mMulTurnPageToolbar != null && mMulTurnPageToolbar.isShowing()) {
            mMulTurnPagePosX = mWidth - 190;
            mMulTurnPagePosY = mHeight - 195;
            mMulTurnPageToolbar.dismiss();
            mMulTurnPageToolbar.showAtLocation(mFrameLayout, Gravity.NO_GRAVITY, mMulTurnPagePosX,
                    mMulTurnPagePosY);
        }
        // Removing and showing the crop dialog again rebuilds it, so onPrepareDialog recomputes
        // its width for the new screen.
        if (mCropDialog != null && mCropDialog.isShowing()) {
            removeDialog(DIALOG_CROP_PAGE);
            showDialog(DIALOG_CROP_PAGE);
        }
        // The share dialog is removed and not shown again. Its thumbnail reference is cleared.
        if (mShareDialog != null && mShareDialog.isShowing()) {
            removeDialog(DIALOG_SHARE_FULL);
            if (mThumbPageImageView != null) {
                mThumbPageImageView.setImageBitmap(null);
            }
        }
        if (mCDV != null) {
            mCDV.onConfigurationChanged();
        }

        if (mBookMarkContent != null) {
            mBookMarkContent.refreshLayout();
            if (menuScrollLayout.isOpen()) {
                menuScrollLayout.close();
            }
        }

    }

    /**
     * Builds the object graph in order: CmtDrawView, then Comment, then PageController, then
     * PdfReaderController. Each later part takes the earlier one. The file itself is not opened
     * here; onStart opens it while mTabLogic is still null.
     */
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        ScreenUtil.setFullScreen(this, true);

        mApplication = (PdfReaderApplication) getApplication();

        // The handler is registered with the application before anything that might post to it.
        PdfReaderApplication.setHandler(mProgressHandler);
        PdfReaderApplication.addActivity(this);

        Intent intent = getIntent(); /* 获取新打开的PDF文件路径 */
        if (intent.getExtras() != null) {
            mFilePath = intent.getExtras().getString(INTENT_EXTRA_DATE);
            String id = getIntent().getExtras().getString(INTENT_EXTRA_DATA_ID);
            if (id != null) {
                mUri = Uri.parse(id);
            }
        }

        mDroidReaderActivity = this;

        resetSize();
        BookmarkManager.getInstance().setContext((Context) this);
        // Bookmarks are keyed by the extra path, which is null for plain intent launches.
        BookmarkManager.getInstance().loadBookmarks(mFilePath);
        if (mCDV == null) {
            mCDV = new CmtDrawView(this);
            mCDV.setListener(this);
        }

        if (mComment == null) {
            mComment = new Comment();
            mComment.setDrawView(mCDV);
        }

        if (mDocument == null) {
            mDocument = new PageController();
            mDocument.setComment(mComment);
            mDocument.setTargetSize(mWidth, mHeight);
            if (DEBUG)
                Log.v(TAG, "now device use:" + Build.MODEL);
        }
        PdfRender.setRenderer(new ActivityHolder(this));

        setContentView(R.layout.main);
        mFrameLayout = (FrameLayout) findViewById(R.id.read_view_frame);
        final Rect rect = new Rect();
        mFrameLayout.getWindowVisibleDisplayFrame(rect); // 获取程序显示区域

        mReaderView = new PdfReaderController(this, mDocument);
        ScreenUtil.attachView(mReaderView);
        mFrameLayout.addView(mReaderView);
        mTurnPageView = getTurnPageButton();

        TextSelectAction.getInstanse().setDocument(mDocument);
        TextSelectAction.getInstanse().setmContext(this);
        TextSelectAction.getInstanse().setmLayout(mFrameLayout);

        mSavedInstanceState = savedInstanceState;
        // 书签
        mBookMenuLayout = (LinearLayout) findViewById(R.id.bookmark_menu_layout);
        menuScrollLayout = (MenuScrollLayout) findViewById(R.id.meunscrollLayout);
        menuScrollLayout.setListener(this);
        mBookMarkContent = new BookmarkContent(this, mDocument);
        mBookMenuLayout.addView(mBookMarkContent.getContentView());

        // 等待渐变转场的控件
        if (AppSettings.getSettingInstanse().getFlipMode() == AppSettings.FLIP_MODE_DIALOG) {
            // The loading animation views exist only in dialog flip mode. In other modes these
            // fields stay null.
            mAniImageView = (ImageView) findViewById(R.id.loading);
            AnimationDrawable animationDrawable = (AnimationDrawable) mAniImageView.getDrawable();
            animationDrawable.start();
            mAniTextView = (TextView) findViewById(R.id.load_text);
            mAniLayout = (LinearLayout) findViewById(R.id.load_layout);
        }

        AppSettings2.isUpgradeNeeded = true;
        StatisticsReporter.enabled = true;
    }

    /**
     * Builds each dialog once per id. Dialogs that need state refreshed on every showing, such as
     * comment settings, share, goto and crop, get it in onPrepareDialog.
     */
    @Override
    protected Dialog onCreateDialog(final int id, final Bundle state) {
        Dialog result = null;
        LayoutInflater sysService;
        switch (id) {
            case DIALOG_GET_PASSWORD:
                AlertDialog.Builder alert = new AlertDialog.Builder(this);
                alert.setMessage(mPasswdHint);
                sysService = this.getLayoutInflater();
                final View entryView = sysService.inflate(R.layout.passworddialog,
                        (ViewGroup) findViewById(R.id.PasswdLayout));
                entryView.setMinimumWidth(150);
                alert.setView(entryView);
                alert.setCancelable(false);
                // A separate progress dialog is built alongside the password dialog. Cancelling
                // the progress dialog runs OnCancelDestroyListener, while the password dialog
                // itself cannot be cancelled.
                mProgressDialog = DownloadUtil.showProgressDialog(this, getResources().getString(
                        R.string.localshop_waiting), null);
                mProgressDialog.setCancelable(true);
                mProgressDialog.setCanceledOnTouchOutside(false);
                mProgressDialog.setOnCancelListener(new OnCancelDestroyListener(this));
                alert.setPositiveButton(R.string.button_pwddialog_open, new PasswordOkListener(this));
                alert.setNegativeButton(R.string.button_pwddialog_cancel, new OnCancelExitListener(
                        this));
                alert.setNeutralButton(R.string.button_pwddialog_cer_download,
                        new UploadBookClickListener(this));
                mPasswdDialog = alert.create();
                result = mPasswdDialog;
                break;
            case DIALOG_COMMENT_SETTING:
                final ColorPickerDialog mCommentSettingDialog = new ColorPickerDialog(this);
                final View content = mCommentSettingDialog.getContentView();
                View featureFirst = content.findViewById(R.id.textview01_flag);
                View featureSecond = content.findViewById(R.id.textview02_flag);
                Button confirmButton = (Button) content.findViewById(R.id.confirm);
                Button cancelButton = (Button) content.findViewById(R.id.cancel);
                confirmButton.setOnClickListener(new CommentStyleApplyListener(this, featureFirst,
                        featureSecond));
                cancelButton.setOnClickListener(new CloseCommentDialogListener(this));
                result = mCommentSettingDialog;
                break;
            case DIALOG_CLEAR_COMMENT:
                LovelyAlertDialog lovelyDialog = new LovelyAlertDialog(this);
                result = lovelyDialog;
                lovelyDialog.setMessage(getString(R.string.clear_comment_tip));
                lovelyDialog.setTitle(getString(R.string.dialog_tip_title));
                lovelyDialog.setButton(getString(R.string.ok), new ClearCommentListener(this));
                lovelyDialog.setButton2(getString(R.string.cancel), new EmptyDialogClickListener(this));
                break;
            case DIALOG_HIT_SHARE_SINA:
                lovelyDialog = new LovelyAlertDialog(this);
                result = lovelyDialog;
                lovelyDialog.setTitle(getString(R.string.share_part));
                lovelyDialog.setMessage(getString(R.string.hit_share_part));
                lovelyDialog.setButton2(getString(R.string.ok), new IgnoreDialogClickListener(this));
                lovelyDialog.setCancelable(true);
                break;
            case DIALOG_SHARE_FULL:
                // This local name shadows the field; the field is set in onPrepareDialog.
                ReaderDialog mShareDialog = new ReaderDialog(this, R.layout.share_page, (byte) 0);
                View mShareView = mShareDialog.getDialogView();
                Button shareSinaWeibo = (Button) mShareView.findViewById(R.id.sinaweibo_btn);
                Button shareWeixin = (Button) mShareView.findViewById(R.id.weixin_btn);
                Button shareWxpyq = (Button) mShareView.findViewById(R.id.pengyouquan_btn);
                Button shareMail = (Button) mShareView.findViewById(R.id.mail_btn);
                Button shareSave = (Button) mShareView.findViewById(R.id.save_btn);
                Button btnCancel = (Button) mShareView.findViewById(R.id.cancel_btn);
                mThumbPageImageView = (ImageView) mShareView.findViewById(R.id.thumb_imageview);
                mThumbPageImageView.setImageBitmap(null);

                int[] crops = {0, 0, 0, 0};
                // A null state bundle means a full-view share. Otherwise the "RectShareRectDate"
                // int array gives the rectangle, clamped to the bitmap with the same rule as
                // genCurScreenViewBmp, and the share buttons get the rect type and these crops.
                if (null == state) {
                    mWXBitmap = getEntiredBitmap();
                } else {
                    crops = state.getIntArray("RectShareRectDate");
                    Bitmap src = getEntiredBitmap();
                    int height = src.getHeight();
                    int width = src.getWidth();
                    int exWidth = (crops[0] + (crops[2] - crops[0])) <= width ? (crops[2] - crops[0])
                            : width - crops[0];
                    int exHeight = (crops[1] + (crops[3] - crops[1])) <= height ? (crops[3] - crops[1])
                            : height - crops[1];
                    mWXBitmap = Bitmap.createBitmap(src, crops[0], crops[1], exWidth, exHeight);
                }
                mThumbPageImageView.setImageBitmap(mWXBitmap);
                int execuType;
                if (null == state) {
                    execuType = TYPE_SCREEN_SHOP_TYPE_FULL;
                } else {
                    execuType = TYPE_SCREEN_SHOP_TYPE_RECT;
                }
                shareSinaWeibo.setOnClickListener(new SaveBitmapClickListener(this, execuType,
                        crops));
                shareWeixin.setOnClickListener(new WeixinSendListener(this));
                shareWxpyq.setOnClickListener(new WeixinSendTimelineListener(this));
                shareMail.setOnClickListener(new SendEmailClickListener(this, execuType, crops));
                shareSave.setOnClickListener(new SaveBitmapToFileListener(this, execuType, crops));
                btnCancel.setOnClickListener(new ClearThumbnailListener(this));
                mShareDialog.setCanceledOnTouchOutside(true);
                mShareDialog.setCancelable(true);
                result = mShareDialog;
                break;
            case DIALOG_TOP_GOTO:
                mGotoDialog = new ReaderDialog(this, R.layout.top_goto_dialog);
                View view = mGotoDialog.getDialogView();
                TextView mTopPageNo = (TextView) view.findViewById(R.id.top_pageno_text);
                // Shows the valid range as "(1-N):", with N being the document's page count.
                mTopPageNo.setText(getSummary(R.string.goto_pageno_title_pre) + "(1-"
                        + mDocument.getDocument().getPageCount() + "):");
                Button confirm = (Button) view.findViewById(R.id.goto_dialog_button_confirm);
                Button cancel = (Button) view.findViewById(R.id.goto_dialog_button_cancel);
                EditText editText = (EditText) view.findViewById(R.id.pageno_editText);

                editText.setOnKeyListener(new EnterKeyListener(this, confirm));
                confirm.setOnClickListener(new GotoPageListener(this));
                cancel.setOnClickListener(new CancelGotoDialogListener(this));
                mGotoDialog.setCanceledOnTouchOutside(true);
                mGotoDialog.setCancelable(true);
                result = mGotoDialog;
                break;
            case DIALOG_CROP_PAGE:
                ReaderDialog mCropDialog = new ReaderDialog(this, R.layout.cropselectdialog);
                View crop_view = mCropDialog.getDialogView();
                Button button = (Button) crop_view.findViewById(R.id.share_dialog_button1);
                Button button2 = (Button) crop_view.findViewById(R.id.share_dialog_button2);
                Button button3 = (Button) crop_view.findViewById(R.id.share_dialog_button3);
                Button button4 = (Button) crop_view.findViewById(R.id.share_dialog_button4);

                button.setText(R.string.crop_orig);
                button2.setText(R.string.auto_remove_margin);
                button3.setText(R.string.manual_remove_margin);
                button4.setText(R.string.zoom_remove_margin);
                button.setOnClickListener(new CropOffListener(this));

                button2.setOnClickListener(new AutoCropListener(this));
                button3.setOnClickListener(new SwitchTabTwoListener(this));
                button4.setOnClickListener(new SwitchTabOneListener(this));
                mCropDialog.setCanceledOnTouchOutside(true);
                mCropDialog.setCancelable(true);
                result = mCropDialog;
                break;
            case DIALOG_EXIT_TIPS:
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                LayoutInflater inflater = LayoutInflater.from(this);
                View v = inflater.inflate(R.layout.localshop_largr_progress_dialog, null);
                TextView infoText = (TextView) v.findViewById(R.id.info);
                infoText.setText(this.getText(R.string.reader_exiting_tips));
                builder.setView(v);
                builder.setCancelable(false);
                result = builder.create();
                break;
            case DIALOG_INSTALL_COLOR:
                // Reuses the goto layout with its page edit text hidden, to ask about installing a
                // dictionary.
                mColorDictDialog = new ReaderDialog(this, R.layout.top_goto_dialog);
                View toastView = mColorDictDialog.getDialogView();

                View editcontext = toastView.findViewById(R.id.pageno_editText);
                editcontext.setVisibility(View.GONE);
                TextView titleText = (TextView) toastView.findViewById(R.id.categorytitle);
                titleText.setText(R.string.select_title_tips);

                String mTopPageNo1 = getSummary(R.string.select_install_dic);
                TextView mTopPageNo2 = (TextView) toastView.findViewById(R.id.top_pageno_text);
                mTopPageNo2.setText(mTopPageNo1);


                Button confirm1 = (Button) toastView.findViewById(R.id.goto_dialog_button_confirm);

                Button cancel1 = (Button) toastView.findViewById(R.id.goto_dialog_button_cancel);


                confirm1.setOnClickListener(new OpenAboutListener(this));
                cancel1.setOnClickListener(new DismissDialog18Listener(this));
                mColorDictDialog.setCanceledOnTouchOutside(true);
                mColorDictDialog.setCancelable(true);
                result = mColorDictDialog;

                break;
            default:
                break;
        }
        return result;
    }

    /**
     * No options menu is created; the menu key toggles the tabs in onKeyUp instead.
     */
    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        return false;
    }

    /**
     * Dialogs are closed before super.onDestroy. Shared references are then set to null, pending
     * handler work is dropped and the handler is cleared, so late posts cannot reach this instance
     * through it.
     */
    @Override
    protected void onDestroy() {
        if (DEBUG)
            Log.v(TAG, "onDestroy");
        disAppDialog();
        super.onDestroy();
        mApplication.release();
        mTabLogic = null;
        mCDV = null;
        mDocument = null;
        mComment = null;
        mReaderView = null;
        mProgressHandler.removeCallbacksAndMessages(null);
        mProgressHandler = null;
        mDroidReaderActivity = null;
        destoryThread = null;
        AppSettings2.isUpgradeNeeded = false;
        // Asks the system to end this package's background processes once the screen is gone.
        ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        am.killBackgroundProcesses(getPackageName());
    }

    /**
     * Repeated menu presses are swallowed. D-pad up or down scrolls by one step (+1 for down, -1
     * for up) once a page is loaded, and is consumed even before that.
     */
    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_MENU && event.getRepeatCount() > 0) {
            return true;
        }
        if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN || keyCode == KeyEvent.KEYCODE_DPAD_UP) {
            if (mReaderView != null && mDocument != null && mDocument.pageLoaded) {
                int factor = keyCode == KeyEvent.KEYCODE_DPAD_DOWN ? 1 : -1;
                mReaderView.scrollByKey(factor);
            }
        } else {
            return super.onKeyDown(keyCode, event);
        }
        return true;
    }

    @Override
    public boolean onKeyUp(final int keyCode, final KeyEvent event) {
        // Menu release toggles the tabs, except on a long press, while the bookmark menu is open,
        // or before MenuPanel exists.
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            if (event.isLongPress()) {
                return true;
            }
            if (menuScrollLayout != null && menuScrollLayout.isOpen()) {
                return true;
            }
            if (null == mTabLogic) {
                return true;
            }
            mTabLogic.toggleTabs();
        }

        // Volume key releases are consumed, so they reach neither the superclass nor the system
        // volume.
        if ((keyCode == KeyEvent.KEYCODE_MENU && event.getRepeatCount() > 0)
                || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN
                || keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    protected void onNewIntent(final Intent intent) {
        // Clearing mFilePath keeps readyOpenPdf off the book manager branch, so the new intent's
        // data is used, and the new file starts on its own stored page or page 1. The open and
        // render threads stop before the document closes.
        mFilePath = null;
        mStartPageNo = -1;
        if (menuScrollLayout.isOpen()) {
            menuScrollLayout.close();
        }

        mTabLogic.setMode(0);
        mTabLogic.setTabVisible(false);
        mCmtToolbar.dismiss();
        destoryOpenThread();
        destoryRenderThread();
        mDocument.closeDocument();
        // Bookmarks from the previous file are dropped before the new file is chosen.
        BookmarkManager.getInstance().clearBookmarks();
        readyOpenPdf(intent);

        try {
            mDocument.turnPageTo(0, true);
        } catch (PageLoadException e) {
        }
        // A rejected uri leaves no file name, and a name without an extension has no title part.
        if (mFilename != null && mFilename.lastIndexOf(".") > mFilename.lastIndexOf("/")) {
            String title = mFilename.substring(mFilename.lastIndexOf("/") + 1,
                    mFilename.lastIndexOf("."));
            mTabLogic.setTitle(title);
        }

        super.onNewIntent(intent);
    }

    /**
     * Called when the menu opens. It hides the multi-turn bar and the comment bar, and remembers
     * the comment bar so onClose can show it again.
     */
    @Override
    public void onOpen() {
        showMulTurnPageButton(false);
        if (mCmtToolbar != null && mCmtToolbar.isShowing()) {
            mCmtToolbar.dismiss();
            mNeedRestorCmtDialog = true;
        }

    }

    /**
     * Persists the page index, tool settings and bookmarks each time the screen leaves the
     * foreground.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (DEBUG)
            Log.v(TAG, "onPause onPause onPause************************************************************************************");
        savePageNoToDb();
        saveCommentToDb();
        BookmarkManager.getInstance().saveBookmarks(mFilePath);
    }

    @Override
    protected void onPrepareDialog(final int id, final Dialog icicle) {
        // Prepares the comment settings dialog for the tool in COMMENT_SETTINGDIALOG_TYPE. Rows
        // are shown or hidden by tool, adapters and listeners are set, and the temporary indexes
        // are pre-filled from the selected element.
        if (id == DIALOG_COMMENT_SETTING) {
            CmtEle currentCmt = mDocument.getComment().curEle();
            int type = 0;

            if (currentCmt != null) {
                type = currentCmt.type();
            }
            // Only element types 3, 12 and 13 store their highlight type.
            if (type == 3 || type == 13 || type == 12) {
                AppSettings.getSettingInstanse().storeHighLightType(currentCmt.type());
            }

            if (comment_control_listview != null && comment_control_listview.isShown()) {
                mCommentListAdapter.notifyDataSetChanged();
            }
            mCurrentCommentInfo = (CommentInfo) this.commentInfors
                    .get(Integer.valueOf(COMMENT_SETTINGDIALOG_TYPE));
            View mColorDemo = icicle.findViewById(R.id.textview01_flag);
            View mFillColor = icicle.findViewById(R.id.TextView01);
            View mEmptyColor = icicle.findViewById(R.id.TextView02);
            View mFillColorDemo = icicle.findViewById(R.id.textview02_flag);
            View mFillColorSelect = icicle.findViewById(R.id.select_flag);
            SeekBar mTransAlpha = (SeekBar) icicle.findViewById(R.id.seekbar);
            // Fill colour controls are shown only for the rectangle and circle tools.
            if (COMMENT_SETTINGDIALOG_TYPE != R.drawable.comment_layout_control_circle
                    && COMMENT_SETTINGDIALOG_TYPE != R.drawable.comment_layout_control_rect) {
                mColorDemo.setVisibility(View.GONE);
                mEmptyColor.setVisibility(View.GONE);
                mFillColorDemo.setVisibility(View.GONE);
                mFillColorSelect.setVisibility(View.GONE);
            } else {
                mEmptyColor.setVisibility(View.VISIBLE);
                mFillColorSelect.setVisibility(View.VISIBLE);
                mColorDemo.setVisibility(View.VISIBLE);
                mFillColorDemo.setVisibility(View.GONE);
            }
            mCurrentCommentInfo.setIfFillSelected(false);
            mSizeGridView = (GridView) icicle.findViewById(R.id.GrideSelection);
            mSizeGridView.setAdapter(new PenSizeGridAdapter(this));
            mColorGridView = (GridView) icicle.findViewById(R.id.GrideColor);
            mColorSizeiew = (TextView) icicle.findViewById(R.id.TextViewText);
            ColorGridAdapter mColorAdapter = new ColorGridAdapter(this);
            mColorGridView.setAdapter(mColorAdapter);
            mColorGridView.setOnKeyListener(new ColorGridKeyListener(this));
            mFillColor.setOnClickListener(new FillOffClickListener(this, mColorDemo,
                    mFillColorDemo, mColorAdapter));
            mEmptyColor.setOnClickListener(new FillOnClickListener(this, mColorDemo,
                    mFillColorDemo, mColorAdapter));
            if (mDocument.getComment() != null) {
                CmtEle ele = mDocument.getComment().curEle();
                if (ele != null) {
                    int color = ele.color();
                    int fillColor = ele.getmFillColor();
                    float penSize = ele.width();
                    for (int i = 0; i < mColorId.length; i++) {
                        // Shifting left by 8 drops the alpha byte, so only the colour bytes are
                        // compared. For example, 0x80RRGGBB matches palette entry 0xffRRGGBB. The
                        // first match wins.
                        if (mColorId[i] << 8 == color << 8) {
                            mCurrentCommentInfo.setColorIndexTemp(i);
                            break;
                        }
                    }

                    for (int j = 0; j < mFillColorId.length; j++) {
                        if (mFillColorId[j] << 8 == fillColor << 8) {
                            mCurrentCommentInfo.setmFillColorIndexTemp(j);
                            break;
                        }
                    }

                    float[] sized = mPenSize;
                    if (COMMENT_SETTINGDIALOG_TYPE == R.drawable.comment_layout_control_pen) {
                        sized = mPenSize;
                    } else if (COMMENT_SETTINGDIALOG_TYPE == R.drawable.comment_layout_control_text) {
                        sized = mTextSize;
                    }
                    // Unlike the colour search, this loop has no break, so if two entries were
                    // equal the last one would win. The text tool searches mTextSize, and every
                    // other tool searches mPenSize.
                    for (int i = 0; i < sized.length; i++) {
                        if (sized[i] == penSize) {
                            mCurrentCommentInfo.setSizeIndexTemp(i);
                        }
                    }

                    // The unsigned shift takes the top byte as alpha. 0x80 gives 128, and the seek
                    // bar below then shows 128/255*100 = 50.
                    int currentAlpha = color >>> 24;
                    mCurrentCommentInfo.setAlphaTemp(currentAlpha);
                }
            }
            Window mCommentDialogWindow = icicle.getWindow();
            WindowManager.LayoutParams lp = mCommentDialogWindow.getAttributes();
            lp.width = getResources().getDimensionPixelSize(R.dimen.cmt_popdialog_width);
            mCommentDialogWindow.setAttributes(lp);
            View currentControlSize = icicle.findViewById(R.id.size_select_layout);
            View currentControlTransparent = icicle.findViewById(R.id.transparent_layout);
            // Size selection is hidden for the three text-marking tools (word, underline, delete
            // line) and shown for all others.
            if (COMMENT_SETTINGDIALOG_TYPE != R.drawable.comment_layout_control_word
                    && COMMENT_SETTINGDIALOG_TYPE != R.drawable.comment_layout_control_underline
                    && COMMENT_SETTINGDIALOG_TYPE != R.drawable.comment_layout_control_deleteline) {
                currentControlSize.setVisibility(View.VISIBLE);
            } else {
                currentControlSize.setVisibility(View.GONE);
            }

            // Transparency is offered only for pen, line, rectangle, circle, arrow and the three
            // text-marking tools. Any other tool hides it.
            if (COMMENT_SETTINGDIALOG_TYPE != R.drawable.comment_layout_control_pen
                    && COMMENT_SETTINGDIALOG_TYPE != R.drawable.comment_layout_control_line
                    && COMMENT_SETTINGDIALOG_TYPE != R.drawable.comment_layout_control_rect
                    && COMMENT_SETTINGDIALOG_TYPE != R.drawable.comment_layout_control_circle
                    && COMMENT_SETTINGDIALOG_TYPE != R.drawable.comment_layout_control_arrow
                    && COMMENT_SETTINGDIALOG_TYPE != R.drawable.comment_layout_control_word
                    && COMMENT_SETTINGDIALOG_TYPE != R.drawable.comment_layout_control_underline
                    && COMMENT_SETTINGDIALOG_TYPE != R.drawable.comment_layout_control_deleteline) {
                currentControlTransparent.setVisibility(View.GONE);
            } else {
                currentControlTransparent.setVisibility(View.VISIBLE);
                mTransAlpha.setProgress((int) (
                        (mCurrentCommentInfo.getAlphaTemp() / 255.0F) * 100.0F));
                mTransAlpha.setOnSeekBarChangeListener(new TransparentSeekBarListener(this));
            }

            if (COMMENT_SETTINGDIALOG_TYPE == R.drawable.comment_layout_control_text) {
                mSizeGridView.setAdapter(new TextSizeGridAdapter(this));
                mColorSizeiew.setText(getString(R.string.comment_text_size));
            } else {
                mSizeGridView.setAdapter(new PenSizeGridAdapter(this));
                if (COMMENT_SETTINGDIALOG_TYPE == R.drawable.comment_layout_control_pen) {
                    mColorSizeiew.setText(getString(R.string.comment_pen_size));
                } else {
                    mColorSizeiew.setText(getString(R.string.comment_marker_size));
                }
            }

            View markView = icicle.findViewById(R.id.type_layout);
            Button highLight = (Button) markView.findViewById(R.id.textview_highlight);
            Button deleteLine = (Button) markView.findViewById(R.id.textview_deleteline);
            Button undeline = (Button) markView.findViewById(R.id.textview_underline);

            // The highlight, delete-line and underline switch row appears only for the three
            // text-marking tools.
            if (COMMENT_SETTINGDIALOG_TYPE != R.drawable.comment_layout_control_word
                    && COMMENT_SETTINGDIALOG_TYPE != R.drawable.comment_layout_control_underline
                    && COMMENT_SETTINGDIALOG_TYPE != R.drawable.comment_layout_control_deleteline) {
                markView.setVisibility(View.GONE);
            } else {
                markView.setVisibility(View.VISIBLE);
            }
            highLight.setOnClickListener(new WordHighlightClickListener(this, mColorAdapter,
                    mTransAlpha));

            undeline.setOnClickListener(new UnderlineHighlightClickListener(this, mColorAdapter,
                    mTransAlpha));

            deleteLine.setOnClickListener(new DeleteLineHighlightClickListener(this, mColorAdapter,
                    mTransAlpha));
        } else if (id == DIALOG_HIT_SHARE_SINA) {
            this.mIsSharePartFlags = true;
            mTabLogic.setMode(4);
        } else if (id == DIALOG_SHARE_FULL || id == DIALOG_SHARE_APART) {
            if (id == DIALOG_SHARE_APART) {
                this.mIsSharePartFlags = true;
            }
            // Keeps the shown share dialog so onConfigurationChanged can check whether it is
            // showing.
            mShareDialog = icicle;
        } else if (id == DIALOG_TOP_GOTO) {
            // Pre-fills a page number from an annotation link once. Otherwise the field is
            // cleared.
            if (mAnnotLinkPageNo > 0) {
                EditText et = (EditText) icicle.findViewById(R.id.pageno_editText);
                et.setText("" + mAnnotLinkPageNo);
                mAnnotLinkPageNo = -1;
            } else {
                EditText et = (EditText) icicle.findViewById(R.id.pageno_editText);
                et.setText("");
            }
        } else if (id == DIALOG_CROP_PAGE) {
            Window mCropWindows = icicle.getWindow();
            WindowManager.LayoutParams params = mCropWindows.getAttributes();
            // Dialog width is a fraction of the screen width: 480 gives 426, and 720 gives 630
            // (0.875).
            if (mWidth <= 480) {
                params.width = (int) (mWidth * 0.8888889f);
            } else {
                params.width = (int) (mWidth * 0.875f);
            }
            mCropWindows.setAttributes(params);
            // Marks the button for the current crop status (0 to 3) as pressed and the other three
            // as normal. Other status values leave the backgrounds unchanged.
            switch (mSettings.getCropStatus()) {
                case 0:
                    icicle.findViewById(R.id.share_dialog_button1).setBackgroundResource(
                            R.color.btn_pressed);
                    icicle.findViewById(R.id.share_dialog_button2).setBackgroundResource(
                            R.color.btn_normal);
                    icicle.findViewById(R.id.share_dialog_button3).setBackgroundResource(
                            R.color.btn_normal);
                    icicle.findViewById(R.id.share_dialog_button4).setBackgroundResource(
                            R.color.btn_normal);
                    break;
                case 1:
                    icicle.findViewById(R.id.share_dialog_button1).setBackgroundResource(
                            R.color.btn_normal);
                    icicle.findViewById(R.id.share_dialog_button2).setBackgroundResource(
                            R.color.btn_pressed);
                    icicle.findViewById(R.id.share_dialog_button3).setBackgroundResource(
                            R.color.btn_normal);
                    icicle.findViewById(R.id.share_dialog_button4).setBackgroundResource(
                            R.color.btn_normal);
                    break;
                case 2:
                    icicle.findViewById(R.id.share_dialog_button1).setBackgroundResource(
                            R.color.btn_normal);
                    icicle.findViewById(R.id.share_dialog_button2).setBackgroundResource(
                            R.color.btn_normal);
                    icicle.findViewById(R.id.share_dialog_button3).setBackgroundResource(
                            R.color.btn_pressed);
                    icicle.findViewById(R.id.share_dialog_button4).setBackgroundResource(
                            R.color.btn_normal);
                    break;
                case 3:
                    icicle.findViewById(R.id.share_dialog_button1).setBackgroundResource(
                            R.color.btn_normal);
                    icicle.findViewById(R.id.share_dialog_button2).setBackgroundResource(
                            R.color.btn_normal);
                    icicle.findViewById(R.id.share_dialog_button3).setBackgroundResource(
                            R.color.btn_normal);
                    icicle.findViewById(R.id.share_dialog_button4).setBackgroundResource(
                            R.color.btn_pressed);
                    break;
                default:
                    break;
            }
            mCropDialog = icicle;
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        if (DEBUG)
            Log.v(TAG, "onRestart");
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Coming back from a part share clears its flag, redraws when a comment exists, and
        // returns the tab mode to 0.
        if (mIsSharePartFlags) {
            this.mIsSharePartFlags = false;
            if (mDocument.getComment() != null) {
                refreshView();
            }
            mTabLogic.setMode(0);

        }
        if (!AppSettings.getSettingInstanse().isShowComment()) {
            mReaderView.hideComment();
        }

        // The settings singleton re-applies its screen timeout each time the screen comes back.
        AppSettings.getSettingInstanse().resetScreenTimeOut();

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        if (DEBUG)
            Log.v(TAG, "onSaveInstanceState in pdfreader__" + this);
        super.onSaveInstanceState(outState);

        // if we are not loading, save the document
        if (mDocument != null && mDocument.isPageRenderable()) {
            // These keys are the ones readyOpenPdf reads when no intent data is present.
            outState.putFloat("zoom", mDocument.zoom);
            outState.putInt("rotation", mDocument.extraRotation);
            outState.putInt("page", mDocument.getCurrentPage().mNumber);
            outState.putInt("offsetX", mDocument.scrollX);
            outState.putInt("offsetY", mDocument.scrollY);
            outState.putString("password", mPassword);
            outState.putString("filename", mFilename);
        }
    }

    /**
     * The first start binds the settings to this activity and the provider row. Later starts
     * re-show the multi-turn bar. The document is opened, and the tab panel and popups are built,
     * only while mTabLogic is still null.
     */
    @Override
    protected synchronized void onStart() {
        super.onStart();
        BookmarkManager.getInstance().addListener((BookmarkListener) this);

        if (mSettings == null) {
            mSettings = AppSettings.getSettingInstanse();
            mSettings.setSettingContext(this, mUri);
            mSettings.setScreenWidth(mWidth);
            mSettings.setScreenHeight(mHeight);
        } else {
            showMulTurnPageButton(!mSettings.isTurnPageStatus());
        }

        if (mMulTurnPageToolbar == null) {
            createMulTurnPageBar();
        }
        showTraTurnPageButton(mSettings.isTurnPageStatus()
                && mSettings.isFlipButtonexit());
        readPdfPreferences();
        // When the application flags itself ready, zoom is reset and the current page is drawn
        // again, and the flag is then cleared.
        if (mApplication.isReady()) {
            try {
                mDocument.resetZoom();
                mDocument.turnPageTo(mDocument.getPageIndex(), false);

            } catch (PageLoadException e) {
                e.printStackTrace();
            }
            mApplication.setReady(false);
        }

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        if (mTabLogic == null) {
            mDocument.initTileRects();
            readPreferences();            /* 读取当前用户的配置 */

            readyOpenPdf(this.getIntent()); /* READ's MAIN */

            constructTablogicView();

            mViewBuddle = getLayoutInflater().inflate(R.layout.buddle_dialog, null);
            int dialogWidth = 155;
            // The bubble popup is 185 wide for the Russian locale and 155 otherwise.
            if (Locale.getDefault().getLanguage().equals("ru")) {
                dialogWidth = 185;
            }
            mBuddleDialog = new PopupWindow(mViewBuddle, dialogWidth,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            mBuddleDialog.setFocusable(true);
            mBuddleDialog.setTouchable(true);
            mBuddleDialog.setOutsideTouchable(true);
            mViewBuddle.setOnTouchListener(new BuddleTouchListener(this));
            mViewCmt = getLayoutInflater().inflate(R.layout.cmt_toolbar_dialog, null);
            // The comment bar is 240 wide on screens under 360 pixels wide, and 360 otherwise.
            int cmt_toolbar_width = ScreenInfo.screenWidth < 360 ? 240 : 360;

            mCmtToolbar = new PopupWindow(mViewCmt, cmt_toolbar_width, ViewGroup.LayoutParams.WRAP_CONTENT);
            mCmtToolbar.setFocusable(false);
            mCmtToolbar.setTouchable(true);
            mCmtToolbar.setOutsideTouchable(true);
            new DeviceInfoHelper(this).collectInfo();
        }

    }

    /**
     * The share dialog is removed, so the next showing rebuilds it with a fresh thumbnail.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (DEBUG)
            Log.v(TAG, "onStop onStop onStop************************************************************************************");
        removeDialog(DIALOG_SHARE_FULL);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // While the bookmark menu is open, every touch is consumed here.
        if (menuScrollLayout.isOpen()) {
            return true;
        }

        // In pen mode, stylus events go straight to the draw view; a first stylus down outside tab
        // mode 4 starts handwriting, and lift records the time. A finger touch too soon after a
        // lift is dropped, and a later one commits the stroke and returns to normal mode.
        if (canPenWrite()) {
            if (event.getToolType(0) == MotionEvent.TOOL_TYPE_STYLUS) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        if (mTabLogic.getMode() != 4) {
                            //进入笔模式
                            startHanderWrite();
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        mCDV.penUp(event.getX(), event.getY());
                        mZ8PenWriteUpTime = event.getEventTime();
                        return true;
                }
                mCDV.onTouchEventXY(event);
                return true;
            } else {
                if (mZ8PenWriteUpTime <= 0L || event.getDownTime() - mZ8PenWriteUpTime < Z8_PEN_HANDLE_WRITE_TIME) {
                    if (mZ8PenWriteUpTime > 0L) {
                        return true; //屏蔽手触时间间隔过短的事件
                    }
                } else {
                    mCDV.doThisTime();
                    returnToNormalStatus();
                    mZ8PenWriteUpTime = 0L; //重置笔写状态
                    return true;
                }
            }
        }

        // After the pen check, a touch dismisses the light tip, queues fades for the visible
        // floating bars, and is then routed by tab mode.
        if (mSettings.getLightLeftTipTimes() > 0 && mTabLogic != null) {
            if (mTabLogic.isLightTipShown()) {
                mTabLogic.dismissLightTip();
            }
        }
        if (mDefaultAlaph >= mMinAlaph && mCmtToolbar.isShowing()) {
            updateTransparentMessage();
        }
        if (mMulButtonDefaultAlaph > MulMinAlaph && mMulTurnPageToolbar.isShowing()) {
            updateMulTurnPageMessage();
        }

        if (mTabLogic.getMode() != 4 || mCDV == null) {
            // Modes 2 and 5 go to MenuPanel dispatch. Any other mode except 4 goes to the page
            // view.
            if (mTabLogic.getMode() == 2
                    || mTabLogic.getMode() == 5) {
                mTabLogic.dispatchTouch(event, mTabLogic.getMode());
            } else {
                mTabLogic.isTabShown();
                mReaderView.onTouchPage(event);
            }
        } else if (!mDocument.pendingReload && mDocument.isPageRenderable()) {
            // In mode 4, drawing gets the touch only when no reload is pending and the page can be
            // rendered; otherwise the touch is still consumed.
            mCDV.onTouchEventXY(event);
        }
        return true;
    }

    /**
     * The UI handler is given to the document before the opener thread starts. A new thread is
     * made only when none is held.
     */
    protected void openDocument(int pageno, int scale, int pageModel) {
        mDocument.setUiHandler(mProgressHandler);
        if (mOpenThread == null) {
            mOpenThread = new Thread(new OpenDocumentRunnable(this, pageno, scale, pageModel));
        }
        mOpenThread.start();
    }

    /**
     * <p>
     * <strong>Description:</strong>执行翻页动作
     * </p>
     *
     * @param currentPageNo 当前页码
     * @param change
     */
    protected void openPage(int currentPageNo, boolean change) {
        // Turns pages except when asked for page 0 with change set, which is skipped. Load
        // failures are only logged.
        if (currentPageNo != 0 || !change) {
            try {
                mDocument.gotoPage(currentPageNo, change);
            } catch (PageLoadException e) {
                Log.d(TAG, "error happend: " + e.getMessage());
            }
        }
    }

    @Override
    public void quit() {
        mTabLogic.setMode(0);
    }

    /**
     * <p>
     * <strong>Description:</strong> 读取广告ID
     * </p>
     */
    public void readBookIdFromCer(String filename, int bookid, int adPageNo, String url) {

        if (DEBUG)
            Log.v(TAG, "readBookIdFromCer ===  fileName = " + filename + "; id = " + bookid
                    + ";pageno =" + adPageNo + ";uri = "
                    + url);
        // Only file names that contain ".sxd" carry a book id. Every other file sets the book id
        // to -1 and returns.
        if (!mFilename.contains(".sxd")) {
            AppSettings.getSettingInstanse().setmBookId(-1);
            return;
        }
        // A known positive id with an ad page sets the ad image path from the activation id of
        // url. It downloads the image when it is missing and the network is up, then stores the ad
        // page and path.
        if (bookid > 0) {
            //参数adPageNo 为广告的页码
            if (adPageNo > 0) {
                String path = "mnt/sdcard/Books/screen/" + ActivationUtil.getActivationId(url)
                        + ".png";
                File file = new File(path);
                if (DEBUG)
                    Log.v(TAG, "get image from net ******************** " + path);
                if (!file.exists() && MessageUtil.checkNetwork(PdfReaderActivity.this, false)) {
                    DownloadUtil.downloadResourceAsync(url, path);
                }
                AppSettings.getSettingInstanse().setmAdPageNo(adPageNo);
                AppSettings.getSettingInstanse().setmAdUrl(path);
            }
        } else {
            InputStream is = null;
            try {
                try {
                    // The ".cer" file sits next to the book with the extension swapped, so
                    // "/sdcard/a/b.sxd" gives "/sdcard/a/b.cer". A missing file returns early; the
                    // finally block still runs, and setmBookId at the end is not reached.
                    String path = filename.substring(0, filename.lastIndexOf(".")) + ".cer";
                    File file = new File(path);
                    if (DEBUG)
                        Log.v(TAG, "readFromCerFile begin ************************************************************************" + file.getAbsolutePath() + " =="
                                + file.exists());
                    if (!file.exists()) {
                        return;
                    }
                    is = new FileInputStream(file);
                    XmlPullParser pullParser = Xml.newPullParser();
                    pullParser.setInput(is, "UTF-8"); // 为Pull解释器设置要解析的XML数据
                    int t = pullParser.getEventType();
                    // Stops at the first "id" element that parses to a non-zero value. A bad
                    // number or parse error is swallowed, and bookid keeps what it had.
                    while (t != XmlPullParser.END_DOCUMENT && bookid == 0) {
                        switch (t) {
                            case XmlPullParser.START_TAG:
                                if (pullParser.getName().equalsIgnoreCase("id")) {
                                    bookid = Integer.parseInt(pullParser.nextText());
                                    if (DEBUG)
                                        Log.v(TAG, "id = " + bookid);
                                }
                                break;
                            default:
                                break;
                        }
                        t = pullParser.next();
                    }
                } catch (Exception e) {
                } finally {
                    if (DEBUG)
                        Log.v(TAG, "finally id = " + bookid);
                    if (is != null)
                        is.close();
                    // A found id is written to "_mark1" of the provider row, but only when a row
                    // uri exists.
                    if (bookid != 0 && mUri != null) {
                        ContentResolver cr = getContentResolver();
                        ContentValues values = new ContentValues();
                        values.put("_mark1", bookid);
                        cr.update(mUri, values, null, null);
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        AppSettings.getSettingInstanse().setmBookId(bookid);
    }

    @Override
    public void refreshView() {
        mDocument.reloadCurrentView();
    }

    /**
     * Cancels any pending fade and makes the comment bar fully opaque.
     */
    protected void restoreCmtDialogTransparent() {

        mDefaultAlaph = 0xff;
        mProgressHandler.removeMessages(UPDATE_COMMENT_DIALOG_TRANSPARENT);
        updateCmtDialogTransparent(mDefaultAlaph);
    }

    /**
     * Acts only when the bar is not already opaque. It cancels both kinds of pending multi-turn
     * fade messages before applying alpha 255.
     */
    protected void restoreMulTurnDialogTransparent() {
        if (mMulButtonDefaultAlaph != 255) {
            mMulButtonDefaultAlaph = 255;
            mProgressHandler.removeMessages(MUL_PAGE_BUTTON_ALPHA_GRADUAL);
            mProgressHandler.removeMessages(UPDATE_MULTURNPAGE_DIALOG_TRANSPARENT);
            updateMulTurnPageDialogTransparent(mMulButtonDefaultAlaph);
        }
    }

    /**
     * Redraws the page, returns to tab mode 0 and refreshes the comment list.
     */
    @Override
    public void returnToNormalStatus() {
        mDocument.reloadCurrentView();
        mTabLogic.setMode(0);
        if (mCommentListAdapter != null) {
            mCommentListAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void saveBitmap(final int shot_type, boolean ifweixin, Path mPath, int[] crops) {
        mTabLogic.setMode(0); /* 分享恢复 */
        boolean networkAvailable = MessageUtil.checkNetwork(PdfReaderActivity.this, true);
        // Sharing needs the network, a view in VIEW_OK state and a loaded current page (non-zero
        // handle). Otherwise nothing happens, apart from the tab mode reset.
        if (networkAvailable && mDocument != null && mDocument.getCurrentView() != null
                && mDocument.getCurrentView().viewState == ViewStatus.VIEW_OK && mDocument != null
                && mDocument.getCurrentPage() != null && mDocument.getCurrentPage().mHandle != 0) {
            String shareFile = getSharedFile(shot_type);
            if (shareFile != null) {

                // When ifweixin is false, the image is emailed on SendEmailPathThread. Otherwise
                // ShareManager is initialised, given the file path, and GenShareBitmapThread
                // writes the image.
                if (!ifweixin) {
                    MessageUtil.showMessage(getString(R.string.send_email), this);
                    new SendEmailPathThread(PdfReaderActivity.this, shot_type, mPath, crops)
                            .start();
                    mIsShareUi = true;
                } else {
                    mIsShareUi = true;
                    ShareManager.getInstance();
                    ShareManager.init(this); /* 初始化WECHART/WEIBO */

                    ShareManager.getInstance().shareImage(null, shareFile);

                    if (shareFile != null) {
                        new GenShareBitmapThread(this, shareFile, mPath, shot_type, crops).start();
                    }
                }

            }
        }
    }

    /**
     * Starts GenBitmapThread with the next free screenshot name and always returns true.
     */
    @Override
    public boolean saveBitmapToFile(int shot_type, Path mPath, int[] crops) {
        mTabLogic.setMode(0);
        MessageUtil.showMessage(getSummary(R.string.screenshoting), this);
        String path = getSharedFile(shot_type);
        new GenBitmapThread(this, path, mPath, shot_type, crops).start();
        return true;
    }

    @Override
    public void setTabIndex(int index) {
        switch (index) {
            case 1:
                dismissCmttool();
                break;
            case 2:
                dismissCmttool();
                break;
            case 3:
                dismissCmttool();
                break;
            case 4:
                // The comment tab opens its controls only for a writable file, and only when the
                // page display model is 0. A file that cannot be written gets a notice dialog.
                // Tabs 1, 2, 3 and 5 close the comment bar.
                if (new File(mFilename).canWrite()) {
                    if (AppSettings.getSettingInstanse().getmPageDisplayModel() == 0) {
                        showCommentControlLayout();
                    }
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle(R.string.dialog_tip_title);
                    builder.setMessage(R.string.pdf_write_protected);
                    builder.setPositiveButton(getString(R.string.ok),
                            new DismissDialogClickListener(this));
                    builder.show();
                }
                break;
            case 5:
                dismissCmttool();
                break;
            default:
                break;
        }
    }

    /**
     * Asks the comment model for the rectangle of its popup, hands it to the page view and
     * redraws. This happens only when comments are shown.
     */
    @Override
    public void showCmtPopWindow() {
        if (mComment != null && AppSettings.getSettingInstanse().isShowComment()) {
            RectF mRectF = new RectF();
            mComment.showCmtPopWindos(mRectF);
            mReaderView.setCommentRect(mRectF);
            mDocument.reloadCurrentView();
        }
    }

    /**
     * The type must be stored before showDialog, because onPrepareDialog reads it to lay the
     * dialog out.
     */
    public void showSettingDialog(int type) {
        COMMENT_SETTINGDIALOG_TYPE = type;
        showDialog(DIALOG_COMMENT_SETTING);
    }

    @Override
    public void showTearedBitmap() {
        mProgressHandler.sendEmptyMessage(SHOW_PART_SHARE_IMG);
    }

    /**
     * <p>
     * <strong>Description:</strong> 提供外部调用，用以控制传统翻页按钮的行为，需要一个参数作为状态标记，true为显示false为隐藏
     * </p>
     *
     */
    protected void toggleTraditionalTurnPageButton(boolean toggler) {
        // The buttons appear only when requested and allowed by the flip-button setting. Flip
        // enabling still follows the toggler argument.
        if (mTurnPageView != null) {
            if (toggler && mSettings.isFlipButtonexit()) {
                showTraTurnPageButton(true);
                mReaderView.setFlipEnabled(toggler);
            } else {
                showTraTurnPageButton(false);
                mReaderView.setFlipEnabled(toggler);
            }
        }
    }

    /**
     * Applies the alpha to the bar background and to the background of each grid child that
     * exists.
     */
    protected void updateCmtDialogTransparent(int decay) {

        mViewCmt.getBackground().setAlpha(decay);

        GridView gridView = (GridView) mViewCmt.findViewById(R.id.CmtGridView);
        for (int i = 0; i < gridView.getChildCount(); i++) {
            gridView.getChildAt(i).getBackground().setAlpha(decay);
            gridView.postInvalidate();
        }
        mViewCmt.postInvalidate();

    }

    /**
     * Moves the comment bar to 20,20, keeping its size.
     */
    @Override
    public void updateCmtToolbar() {
        mCmtPosY = 20;
        mCmtPosX = 20;
        mCmtToolbar.update(mCmtPosX, mCmtPosY, -1, -1);
    }

    /**
     * Enables undo and redo, and swaps their icons, according to the draw view's history.
     */
    @Override
    public void updateLineControlViews() {
        if (mCDV != null) {
            ImageView penUndo = (ImageView) mTabLogic.getCommentControlView().findViewById(R.id.comment_pen_control_undo);
            ImageView penReturn = (ImageView) mTabLogic.getCommentControlView().findViewById(R.id.comment_pen_control_return);

            if (mCDV.canUnDo()) {
                penUndo.setClickable(true);
                penUndo.setImageResource(R.drawable.comment_pen_control_undo_normal);
            } else {
                penUndo.setClickable(false);
                penUndo.setImageResource(R.drawable.comment_pen_control_undo__unuse);
            }
            if (mCDV.canReturn()) {
                penReturn.setClickable(true);
                penReturn.setImageResource(R.drawable.comment_pen_control_return_normal);
            } else {
                penReturn.setClickable(false);
                penReturn.setImageResource(R.drawable.comment_pen_control_return_unuse);
            }
        }
    }

    /**
     * Queues one multi-turn button fade step after 100 ms, with the page number in arg1.
     */
    protected void updateMulButtonMessage(int currentPageNo) {
        Message message = new Message();
        message.arg1 = currentPageNo;
        message.what = MUL_PAGE_BUTTON_ALPHA_GRADUAL;
        mProgressHandler.sendMessageDelayed(message, UPDATE_TRANSPARENT_MILLISECONDS);
    }

    /**
     * position indexes the 3x3 grid in row order, so 4 is the centre button. Only that cell's
     * image background gets the alpha.
     */
    protected void updateMulTurnPageButtonByPosition(int decay, int position) {
        GridView gridView = (GridView) mViewMulTurnPage.findViewById(R.id.MulTurnPage_GridView);
        View mulImage = gridView.getChildAt(position).findViewById(R.id.mul_img);
        mulImage.getBackground().setAlpha(decay);
        gridView.postInvalidate();
    }

    /**
     * Applies the alpha to the image background of every grid cell that exists.
     */
    protected void updateMulTurnPageDialogTransparent(int decay) {
        GridView gridView = (GridView) mViewMulTurnPage.findViewById(R.id.MulTurnPage_GridView);
        for (int i = 0; i < gridView.getChildCount(); i++) {
            View mulImage = gridView.getChildAt(i).findViewById(R.id.mul_img);
            mulImage.getBackground().setAlpha(decay);
            gridView.postInvalidate();
        }
        mViewMulTurnPage.postInvalidate();


    }

    /**
     * Queues one multi-turn bar fade step after 100 ms. onTouchEvent calls this while the bar's
     * alpha is above its threshold.
     */
    protected void updateMulTurnPageMessage() {
        Message message = new Message();
        message.what = UPDATE_MULTURNPAGE_DIALOG_TRANSPARENT;
        mProgressHandler.sendMessageDelayed(message, UPDATE_TRANSPARENT_MILLISECONDS);
    }

    /**
     * Queues one comment bar fade step after 100 ms. onTouchEvent calls this while the bar is
     * shown and its alpha is at least 31.
     */
    protected void updateTransparentMessage() {
        Message message = new Message();
        message.what = UPDATE_COMMENT_DIALOG_TRANSPARENT;
        mProgressHandler.sendMessageDelayed(message, UPDATE_TRANSPARENT_MILLISECONDS);
    }
}
