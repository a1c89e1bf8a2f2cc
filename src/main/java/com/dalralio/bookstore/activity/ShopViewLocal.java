/*
 * Hosts an online bookstore inside one vertical LinearLayout: a shared head (category strip plus a
 * small web page) sits above one of several bodies, and the view swaps these in and out as
 * children. The bodies are home-page galleries, a paged book grid, a web page, a registration
 * form, a personal center and a search page. Each network request goes through an action object
 * that calls back setData, which turns the result into a Message for mHandler; handleMessage then
 * updates views, shows toasts and starts follow-up work, such as fetching advertisements once the
 * home page arrives. Advertisement metadata is kept in default SharedPreferences and its pictures
 * in a cache directory, while per-category book pages are kept in mCashBookMap so a category can
 * be shown again without a request. switchCurrentView is the only method that assigns
 * mCurrentIndex and mCurrentCategoryIndex; it also saves the category being left and rebuilds the
 * children.
 */
package com.dalralio.bookstore.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.text.style.URLSpan;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalralio.R;
import com.dalralio.bookmanager.AppSettings2;
import com.dalralio.bookmanager.AppState;
import com.dalralio.bookmanager.SmartqDevice;
import com.dalralio.bookmanager.active.ActivationUtil;
import com.dalralio.bookmanager.view.LayView;
import com.dalralio.bookstore.action.AdvertisementAction;
import com.dalralio.bookstore.action.BookListAction;
import com.dalralio.bookstore.action.BookmarkSyncAction;
import com.dalralio.bookstore.action.HomePageInfoAction;
import com.dalralio.bookstore.action.RegUserAction;
import com.dalralio.bookstore.adapter.AdvertisementGalleryAdapter;
import com.dalralio.bookstore.adapter.BookGridAdapter;
import com.dalralio.bookstore.adapter.CategoryListAdapter;
import com.dalralio.bookstore.adapter.CategoryListListener;
import com.dalralio.bookstore.adapter.GalleryListAdapter;
import com.dalralio.bookstore.alipay.BaseHelper;
import com.dalralio.bookstore.cache.CachePath;
import com.dalralio.bookstore.cache.DownloadUtil;
import com.dalralio.bookstore.cache.ImageLoadListener;
import com.dalralio.bookstore.cache.WebShopDownloadListener;
import com.dalralio.bookstore.listener.ResponseListener;
import com.dalralio.bookstore.model.AdvModel;
import com.dalralio.bookstore.model.AdvsInfo;
import com.dalralio.bookstore.model.BookCatalog;
import com.dalralio.bookstore.model.BookInfo;
import com.dalralio.bookstore.model.BookItem;
import com.dalralio.bookstore.model.CashBookInfo;
import com.dalralio.bookstore.model.CatalogEntry;
import com.dalralio.bookstore.model.RegUserInfo;
import com.dalralio.bookstore.view.AdvertisementGallery;
import com.dalralio.bookstore.view.CustomListView;
import com.dalralio.bookstore.view.LocalHorizontialListView;
import com.dalralio.bookstore.view.PullToRefreshBase;
import com.dalralio.bookstore.view.PullToRefreshGridView;
import com.dalralio.pdfreader.MessageUtil;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.security.SecureRandom;

public class ShopViewLocal extends LayView implements Handler.Callback, ResponseListener, ImageLoadListener {
    /**
     * A compile-time false constant, so every if (DEBUG) log line is compiled out and its string
     * arguments are never built.
     */
    private static final boolean DEBUG = false;
    private static final int DEFAULT_POSITION = 0;
    /**
     * These are Message.what codes that handleMessage switches on. This class itself posts only
     * SHOW_ERROR_TIPS, SHOW_HOMEPAGE_BOOKLIST_CONTENTS, SHOW_CATEGORY_BOOKLIST_CONTENTS,
     * GET_REGUSER, GET_ADVS_RESULT and GET_PIC_SUCCESS. The other codes arrive on mHandler, which
     * is also handed to PersonalCenter, SearchPageView and the body WebView's download listener.
     */
    public static final int GET_ADVS_RESULT = 17;
    public static final int GET_ISREG = 5;
    public static final int GET_PIC_SUCCESS = 2;
    public static final int GET_REGUSER = 6;
    /**
     * The page size is kept as a string because requestBookList takes string arguments; each
     * book-list request asks for this many books per page.
     */
    public static final String PAGE_NUMBER_EACH = "30";
    public static final int SHOW_ACCOUNT_RECORD = 12;
    public static final int SHOW_BOOKLIST_EMPTY = 18;
    public static final int SHOW_ERROR_TIPS = 0;
    public static final int SHOW_GETLOSTPASSWD_RESULT = 15;
    public static final int SHOW_GETORDERINFO_RESULT = 19;
    private static final int SHOW_HOMEPAGE_BOOKLIST_CONTENTS = 1;
    public static final int SHOW_HOT_KEY = 7;
    public static final int SHOW_MODACCOUNT_RESULT = 14;
    public static final int SHOW_MODPASSWORD_RESULT = 13;
    public static final int SHOW_ORDER_RECORD = 11;
    public static final int SHOW_RECHARGE_RESULT = 10;
    public static final int SHOW_SEARCH_ISSUELIST = 8;
    public static final int SHOW_UPGRADE_RESULT = 16;
    public static final int SHOW_USER_INFO = 4;
    /**
     * Stored in mCurrentCategoryIndex and passed to setSelectedPosition whenever the body on
     * screen is not tied to a strip position: web page, register, search or personal center.
     */
    public static final int TAG_UNFOCUSED = -1;
    static final String TAG = ShopViewLocal.class.getSimpleName();
    private AdvertisementAction mAdvertisementAction;
    /**
     * The task that turns the advertisement gallery. runAdvsWidget creates and starts it, and
     * onConfigurationChanged cancels it and sets the field to null.
     */
    private AdvertisementTurnTask mAdvsBackRunable;
    private static final int SHOW_CATEGORY_BOOKLIST_CONTENTS = 3;
    AdvsInfo mAdvsInfo;
    /**
     * Holds every BookItem now in the grid, in grid order. Grid clicks index it by position, so it
     * must stay parallel to mGridBookListdata; showList appends one page at a time when isTurnPage
     * is set.
     */
    ArrayList mBookContents;
    /**
     * Holds the latest book-list response, or a cached page copied in by isUseCashBooks. showList
     * adds its books to the grid.
     */
    BookInfo mBookInfo;
    private GridView mBookListGridView;
    private LocalHorizontialListView mCategoryListView;
    /**
     * Holds one map with a "name" key per catalog, plus a final network-resources entry that
     * showList appends. Its last index is therefore the network-resources tab in both click
     * handlers.
     */
    List mCategoryListdata;
    ImageView mCategoryNavigationLeft;
    ImageView mCategoryNavigationRight;
    Activity mContext;
    private int mCurrentOrientation;
    private List mGalleryList;
    private GalleryListAdapter mGalleryListadapter;
    BookListAction mGetBookListAction;
    private HomePageInfoAction mGetHomePageAction;
    /**
     * Holds the maps with "name" and "time" keys that BookGridAdapter binds to each grid cell, one
     * per entry of mBookContents.
     */
    private List mGridBookListdata;
    Handler mHandler;
    /**
     * Holds the home-page response and stays null until a request succeeds; while it is null,
     * getHomePageInfos requests it again. On first display showList appends a network-resources
     * catalog so that its indices line up with mCategoryListdata.
     */
    BookCatalog mHomePageBookListInfo;
    private CustomListView mHomePageBooklist;
    AdvertisementGallery mHomepageAdvertisement;
    private AdvertisementGalleryAdapter mHomepageAdvertisementGalleryAdapter;
    /**
     * Holds the BitmapDrawables shown by the advertisement gallery, in model order. showAdvsView
     * fills it and downLoadAdvsPictures clears it before downloading fresh pictures.
     */
    ArrayList mImageIds;
    private LayoutInflater mInflater;
    WebView mLocalshopBodyWebView;
    private RelativeLayout mLocalshopHeadCategory;
    private WebView mLocalshopHeadWebView;
    private Button mLocalshopRegisterCancel;
    EditText mLocalshopRegisterEmail;
    private Button mLocalshopRegisterOk;
    EditText mLocalshopRegisterPasswd;
    EditText mLocalshopRegisterPasswdConfirm;
    private TextView mLocalshopRegisterTip;
    PersonalCenter mPersonalCenter;
    /**
     * The one progress dialog for the whole store. It is also handed to PersonalCenter and
     * SearchPageView, so a request started here may be dismissed by another component's result,
     * and the reverse.
     */
    AlertDialog mProgressDialog;
    private PullToRefreshGridView mPullRefreshGridView;
    RegUserAction mRegUserAction;
    private RegUserInfo mRegUserInfo;
    private SearchPageView mSearchPage;
    private ViewGroup mShopBodyForBookList;
    private ViewGroup mShopBodyForHomePage;
    private ViewGroup mShopBodyForPersonalCenter;
    private ViewGroup mShopBodyForRegisterMain;
    private ViewGroup mShopBodyForSearch;
    private ViewGroup mShopBodyForWebView;
    private ViewGroup mShopHeadView;
    CategoryListAdapter mCategoryListViewAdapter = null;
    BookGridAdapter mBookListViewAdapterForGridView = null;
    /**
     * The strip position last selected: 0 is home, values above 0 are catalogs (the last one is
     * network resources), and TAG_UNFOCUSED covers all other bodies. Only values above 0 are ever
     * saved to mCashBookMap by switchCurrentView.
     */
    int mCurrentCategoryIndex = -1;
    /**
     * The view type that was on screen before the most recent switch to a different type.
     * Personal-center entry compares it with mCurrentIndex to decide whether to reset the
     * remembered tab.
     */
    private int mOldIndex = -1;
    /**
     * The view type last passed to switchCurrentView: 0 home, 1 category grid, 3 personal center,
     * 4 register, 6 search, 7 web page.
     */
    int mCurrentIndex = DEFAULT_POSITION;
    /**
     * The one-based page number of the category grid. It is stored as a string in each
     * CashBookInfo and compared as a string in isNeedResetCash.
     */
    int mCurrentPageNo = 1;
    /**
     * Set by showList before each book page is shown: 5 columns in portrait, 6 otherwise.
     */
    private int mBooklistColumnsNumber = 5;
    /**
     * The advertisement update time read from preferences at start-up by loadAdvInfo.
     * isNeedDownLoadAdv compares it with the home page's advUpdateTime.
     */
    private String mAdvsTimestamp = null;
    private int mScreenWidth = 0;
    private int mScreenHeight = 0;
    /**
     * When true, showList appends the incoming page after the existing books instead of replacing
     * them; resetPageData sets it back to false.
     */
    boolean isTurnPage = false;
    int mHomepageAdvertisementPosition = DEFAULT_POSITION;
    /**
     * A per-category cache keyed by catalog id. Each CashBookInfo holds a deep copy of the books
     * plus the page number, total and first visible grid position, the last two as strings.
     */
    private HashMap mCashBookMap = null;
    /**
     * The grid position to scroll to after the next showList. isUseCashBooks sets it from the
     * cache and sets it to 0 when no cached entry applies.
     */
    private int mLastBookListShowPosition = DEFAULT_POSITION;
    /**
     * The connectivity state last seen by loadDeviceInfo or netWorkChange. netWorkChange uses it
     * to detect an offline-to-online transition.
     */
    public boolean mNetWorkChangeConnect = false;
    /**
     * Counts advertisement pictures reported downloaded. When it reaches the number of models,
     * showAdvsView rebuilds the gallery and the count returns to 0.
     */
    private int mNumTag = DEFAULT_POSITION;
    /**
     * Set when the orientation really changes. The next switchCurrentView then rebuilds the
     * advertisement gallery and skips the personal-center tab reset, and it clears the flag at its
     * end.
     */
    private boolean mIsConfigChange = false;
    /**
     * Set to true whenever runAdvsWidget starts a new gallery-turning task.
     */
    boolean mIsAdvsCancel = false;
    /**
     * Runs when the user cancels the progress dialog. The dialog is cancelable but not by an
     * outside touch, and cancelling calls cancel on the home-page, book-list and search actions
     * that exist.
     */
    private DialogInterface.OnCancelListener listener = new DialogInterface.OnCancelListener() {

        @Override
        public void onCancel(DialogInterface dialog) {
            mProgressDialog.cancel();
            cancelAction();
        }
    };

    /**
     * The click handler handed to the category strip through setCategoryListListener. Its body is
     * the same as the OnItemClickListener set in initHomeView: position 0 shows home, the last
     * position opens the network-resources page, a catalog of type "1" opens the book grid, and a
     * catalog of type "0" opens its id as a web address.
     */
    private CategoryListListener mCategoryListlistener = new CategoryListListener() {

        @Override
        public void onCategoryListItemClick(AdapterView parent, View v, Rect rect, int pos) {
            // A click is dropped when checkNetwork reports no connection or when the position is
            // already selected, so tapping the current tab never reloads it.
            if (!(MessageUtil.checkNetwork(mContext, true)) || (pos == mCurrentCategoryIndex)) {
                return;
            }

            mCategoryListViewAdapter.setSelectedPosition(pos);
            if (DEBUG) Log.i(TAG, "...onItemClick...position===" + pos);
            if (DEBUG) Log.i(TAG, "...onItemClick...categoryListdata.size()==" + mCategoryListdata.size());

            if (pos == 0) {
                getHomePageInfos();
                switchCurrentView(0, pos);

            } else if (pos == mCategoryListdata.size() - 1) {
                // For example, four server catalogs plus the appended network entry give a size of
                // 5, so position 4 goes here before any catalog type is read.
                switchCurrentView(7, pos);
                mLocalshopBodyWebView.loadUrl(AppState.getNetworkResUrl());

            } else if (mHomePageBookListInfo.catalogs.get(pos).type.equals("1")) {
                // catalogs.get(pos) is safe for any strip position because showList appended the
                // network entry to both lists, keeping their sizes equal.
                mBookListViewAdapterForGridView.setScrolling(false);
                switchCurrentView(1, pos);

            } else if (mHomePageBookListInfo.catalogs.get(pos).type.equals("0")) {
                // For type "0" catalogs the id itself is loaded as the page address; a null id
                // leaves the web body showing whatever it last held.
                switchCurrentView(7, pos);
                if (mHomePageBookListInfo.catalogs.get(pos).id != null) {
                    mLocalshopBodyWebView.loadUrl(mHomePageBookListInfo.catalogs.get(pos).id);
                }
            }
        }
    };

    /**
     * Mirrors whether this view is VISIBLE; setVisibility updates it.
     */
    boolean isBookStoreShown = false;

    /**
     * With AppSettings2.publicVersion set, this constructor skips init, so no child views, handler
     * or actions are created.
     */
    public ShopViewLocal(Context context) {
        super(context);
        if (!AppSettings2.publicVersion) init(context);
    }

    /**
     * The inflation constructor always calls init, whatever the value of publicVersion.
     */
    public ShopViewLocal(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * Each action is checked for null because the search page is created only when the search body
     * is first shown.
     */
    final void cancelAction() {
        if (mGetHomePageAction != null) mGetHomePageAction.cancel();
        if (mGetBookListAction != null) mGetBookListAction.cancel();
        if (mSearchPage != null) mSearchPage.cancelSearchAction();
    }

    /**
     * The home page is requested only when none is held, so returning to home reuses the loaded
     * catalog without a request. The dialog shown here is dismissed by showList when the response
     * is handled.
     */
    final void getHomePageInfos() {
        if (mHomePageBookListInfo == null) {
            mProgressDialog.show();
            mGetHomePageAction.requestHomePage();
        }
    }

    /**
     * Returns true only when the saved advertisement timestamp equals the home page's
     * advUpdateTime, meaning the cached advertisements match the server's. handleMessage requests
     * advertisements only when this returns false. For example, saved "A" and home "A" give true
     * and no request, while a saved null or a differing value gives false.
     */
    private boolean isNeedDownLoadAdv() {
        if (DEBUG) Log.i(TAG, "isNeedDownLoadAdv()" + "homePageBookListInfo.advupdatetime:" + mHomePageBookListInfo.advUpdateTime + "advsTimestamp:" + mAdvsTimestamp);
        if ((mAdvsTimestamp != null) && (mHomePageBookListInfo != null) && (mHomePageBookListInfo.advUpdateTime != null) && (mAdvsTimestamp.equals(mHomePageBookListInfo.advUpdateTime))) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Starts a bookmark sync through BookmarkSyncAction whenever the home page has a non-empty
     * insidePagesAdUpdateTime. It compares that value with nothing saved, so the sync runs after
     * every home-page response that carries one.
     */
    private void isNeedDownLoadMagAdv() {

        if (DEBUG) Log.i(TAG, "isNeedDownLoadAdv()" + "homePageBookListInfo.insidepagesadupdatetime:" + mHomePageBookListInfo.insidePagesAdUpdateTime);
        if (DEBUG) Log.i(TAG, "isNeedDownLoadAdv()" + "homePageBookListInfo.insidepagesadupdatetime:" + mHomePageBookListInfo.insidePagesAdUpdateTime);

        // It must be called after the home page has been stored, because the field is dereferenced
        // without a null check.
        if ((mHomePageBookListInfo.insidePagesAdUpdateTime != null) && !mHomePageBookListInfo.insidePagesAdUpdateTime.equals("")) {
            BookmarkSyncAction bookmarkSyncAction = new BookmarkSyncAction(mContext);
            bookmarkSyncAction.requestBookmarks();
        }
    }

    /**
     * Decides whether saveCashBookListInfo should write a fresh entry for catagoryIndex. An empty
     * map always needs one, and otherwise index 0 or below never does. For a catalog, an absent
     * key needs one, and a key whose page matches mCurrentPageNo only has its scroll position
     * refreshed. A different page drops the old entry and needs a new one; for example, cached
     * page "2" with current page 3 removes the entry and returns true.
     */
    private boolean isNeedResetCash(int catagoryIndex) {
        if (mCashBookMap.isEmpty()) return true;
        if (catagoryIndex <= 0) return false;

        String key = mHomePageBookListInfo.catalogs.get(catagoryIndex).id;
        if (!mCashBookMap.containsKey(key)) {
            return true;
        } else {// if the cash is the last version,we just return false not
                // reload data.
            CashBookInfo lastCash = ((CashBookInfo) mCashBookMap.get(key));
            // The page number is compared as a string because CashBookInfo stores it as a String.
            if (lastCash.getPageNo().equals(String.valueOf(mCurrentPageNo))) {
                String lastPosition = String.valueOf(mBookListGridView.getFirstVisiblePosition());
                if (!lastCash.getLastPosition().equals(lastPosition)) lastCash.setLastPosition(lastPosition);
                return false;

            } else {
                // Removing the entry here means the put in saveCashBookListInfo always inserts
                // rather than overwriting a stale page.
                mCashBookMap.remove(key);
                return true;
            }
        }
    }

    /**
     * Copies a cached category page into mBookInfo and restores its page number and scroll
     * position, returning true. mBookInfo must be non-null; an entry exists only after showList
     * filled mBookContents from a non-null mBookInfo. An absent key, or numbers that fail to
     * parse, return false with the page reset to 1 and the position reset to 0.
     */
    private boolean isUseCashBooks(String key) {
        // String.valueOf returns the same string for a non-null key, and "null" for a null one.
        String keyString = String.valueOf(key);
        if (mCashBookMap.containsKey(keyString)) {
            mBookInfo.books = ((CashBookInfo) mCashBookMap.get(keyString)).getBooks();
            mBookInfo.total = ((CashBookInfo) mCashBookMap.get(keyString)).getTotal();
            try {
                mCurrentPageNo = Integer.parseInt(((CashBookInfo) mCashBookMap.get(keyString)).getPageNo());
                mLastBookListShowPosition = Integer.parseInt(((CashBookInfo) mCashBookMap.get(keyString)).getLastPosition());

            } catch (Exception e) {
                e.printStackTrace();
                // The fallbacks match a first visit, so the caller's request starts from page 1 at
                // the top.
                mCurrentPageNo = 1;
                mLastBookListShowPosition = 0;
                return false;
            }
            return true;

        } else {
            mLastBookListShowPosition = 0;
            return false;
        }
    }

    /**
     * Rebuilds mAdvsInfo from the keys written by saveAdvInfo: a timestamp, a count, and four
     * strings per model whose keys end with the model index. Nothing is built when the timestamp
     * is missing or empty. A missing or non-numeric size throws inside the try, leaving mAdvsInfo
     * with an empty model list, which showAdvsView then ignores.
     */
    private void loadAdvInfo() {
        try {
            long start = System.currentTimeMillis();
            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(mContext);
            // mAdvsTimestamp is assigned before the empty check, so an empty stored value still
            // reaches isNeedDownLoadAdv later.
            mAdvsTimestamp = sp.getString("localshop_advs_timestamp_key", null);
            if (DEBUG) Log.i(TAG, "loadAdvInfo ************************ key " + mAdvsTimestamp);
            if ((mAdvsTimestamp == null) || (mAdvsTimestamp.equals(""))) return;

            mAdvsInfo = new AdvsInfo();
            mAdvsInfo.advertisementModels = new ArrayList();

            mAdvsInfo.size = sp.getString("localshop_advs_size_key", null);
            // Integer.parseInt(null) throws NumberFormatException, which the catch below absorbs.
            int advSize = Integer.parseInt(mAdvsInfo.size);
            for (int j = 0; j < advSize; j++) {
                AdvModel advsModel = new AdvModel();
                advsModel.type = sp.getString(("localshop_advs_type_key_" + j), null);
                advsModel.horizontalPic = sp.getString(("localshop_advs_horizontal_image_key_" + j), null);
                advsModel.verticalPic = sp.getString(("localshop_advs_vertical_image_key_" + j), null);
                advsModel.param = sp.getString(("localshop_advs_param_key_" + j), null);
                if (DEBUG) Log.i(TAG, "loadAdvInfo().advsModel.type " + advsModel.type);
                if (DEBUG) Log.i(TAG, "loadAdvInfo().advsModel.herpic" + advsModel.horizontalPic);
                if (DEBUG) Log.i(TAG, "loadAdvInfo().advsModel.kenpic" + advsModel.verticalPic);
                if (DEBUG) Log.i(TAG, "loadAdvInfo().advsModel.param " + advsModel.param);
                mAdvsInfo.advertisementModels.add(advsModel);
            }

            if (DEBUG) Log.i(TAG, "time used in " + (System.currentTimeMillis() - start));
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
    }

    /**
     * Unlike getHomePageInfos, this requests the home page even when one is held, and it always
     * switches to the home body.
     */
    private void reloadHomePage() {
        if (DEBUG) Log.i(TAG, "reloadHomePage" + "   >>>>>>>>>>>>>>>>>>>>> net work is " + mNetWorkChangeConnect);
        // The dialog is shown only while the view is on screen, so a reconnect in the background
        // happens silently.
        if (isShown()) mProgressDialog.show();

        mGetHomePageAction.requestHomePage();
        switchCurrentView(0, 0);
    }

    /**
     * Returns the category grid to page 1 with no rows. If a pull-to-refresh is still running, it
     * is ended and the pending book-list request is cancelled. mPullRefreshGridView is
     * dereferenced unconditionally, so this must not run before initHomeView.
     */
    private void resetPageData() {
        mCurrentPageNo = 1;
        isTurnPage = false;
        if (mGridBookListdata != null && !mGridBookListdata.isEmpty()) mGridBookListdata.clear();

        if (mBookContents != null && !mBookContents.isEmpty()) mBookContents.clear();

        if (mBookListViewAdapterForGridView != null) mBookListViewAdapterForGridView.reset();

        // Without this, the pull indicator would stay spinning after the grid it belongs to has
        // been emptied.
        if (mPullRefreshGridView.isRefreshing()) {
            mPullRefreshGridView.onRefreshComplete();
            mGetBookListAction.cancel();
        }
    }

    /**
     * Writes mAdvsInfo to preferences in the layout that loadAdvInfo reads. The timestamp is
     * written only when none is stored or when isNeedDownLoadAdv is false, that is, when the
     * stored value differs from the home page's. The size and every model are always rewritten.
     * The field mAdvsTimestamp itself is not updated here, so later comparisons still use the
     * value read at start-up.
     */
    private void saveAdvInfo() {
        if ((mAdvsInfo != null) && (mAdvsInfo.advertisementModels != null) && (!mAdvsInfo.advertisementModels.isEmpty())) {
            long start = System.currentTimeMillis();
            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(mContext);
            int size = mAdvsInfo.advertisementModels.size();
            SharedPreferences.Editor editor = sp.edit();
            // mHomePageBookListInfo is non-null here because this class requests advertisements
            // only from the home-page branch of handleMessage.
            if ((sp.getString("localshop_advs_timestamp_key", null) == null) || !isNeedDownLoadAdv()) {
                editor.putString("localshop_advs_timestamp_key", mHomePageBookListInfo.advUpdateTime);
                if (DEBUG) Log.i(TAG, "saveAdvInfo().homePageBookListInfo.advupdatetime====" + mHomePageBookListInfo.advUpdateTime);
            }
            editor.putString("localshop_advs_size_key", String.valueOf(size));
            for (int i = 0; i < size; i++) {
                editor.putString(("localshop_advs_type_key_" + i), ((AdvModel) mAdvsInfo.advertisementModels.get(i)).type);
                editor.putString(("localshop_advs_horizontal_image_key_" + i), ((AdvModel) mAdvsInfo.advertisementModels.get(i)).horizontalPic);
                editor.putString(("localshop_advs_vertical_image_key_" + i), ((AdvModel) mAdvsInfo.advertisementModels.get(i)).verticalPic);
                editor.putString(("localshop_advs_param_key_" + i), ((AdvModel) mAdvsInfo.advertisementModels.get(i)).param);
                if (DEBUG) Log.i(TAG, "saveAdvInfo().advsInfo.advertisementModels.get(i).type====" + ((AdvModel) mAdvsInfo.advertisementModels.get(i)).type);
                if (DEBUG) Log.i(TAG, "saveAdvInfo().advsInfo.advertisementModels.get(i).herpic====" + ((AdvModel) mAdvsInfo.advertisementModels.get(i)).horizontalPic);
                if (DEBUG) Log.i(TAG, "saveAdvInfo().advsInfo.advertisementModels.get(i).kenpic====" + ((AdvModel) mAdvsInfo.advertisementModels.get(i)).verticalPic);
                if (DEBUG) Log.i(TAG, "saveAdvInfo().advsInfo.advertisementModels.get(i).param====" + ((AdvModel) mAdvsInfo.advertisementModels.get(i)).param);
            }

            // commit writes synchronously, so the values are on disk before the picture downloads
            // finish.
            editor.commit();
            if (DEBUG) Log.i(TAG, "time used in " + (System.currentTimeMillis() - start));
        }
    }

    /**
     * Saves the current grid into mCashBookMap under the catalog id at catagoryIndex, but only
     * when books are shown and isNeedResetCash agrees. The books are deep-copied because
     * resetPageData and showList later clear mBookContents in place, which would otherwise empty
     * the cached list too.
     */
    private void saveCashBookListInfo(int catagoryIndex) {
        if ((mBookContents != null) && (!mBookContents.isEmpty()) && (isNeedResetCash(catagoryIndex))) {
            CashBookInfo cashBookInfo = new CashBookInfo();
            ArrayList newBookContents = new ArrayList();
            try {
                // If the copy throws, newBookContents keeps the empty list created above, so the
                // cache entry holds no books.
                newBookContents = (ArrayList) DownloadUtil.deepCopyList(mBookContents);
            } catch (IOException e) {
                e.printStackTrace();
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
            cashBookInfo.setBooks(newBookContents);
            cashBookInfo.setPageNo(String.valueOf(mCurrentPageNo));
            cashBookInfo.setTotal(mBookInfo.total);
            // The first visible grid position is stored so that isUseCashBooks and showList can
            // scroll back to it with setSelection.
            int lastPosition = mBookListGridView.getFirstVisiblePosition();
            cashBookInfo.setLastPosition(String.valueOf(lastPosition));
            mCashBookMap.put((mHomePageBookListInfo.catalogs.get(catagoryIndex).id), cashBookInfo);
            if (DEBUG) Log.i(TAG, "saveCashBookListInfo  *****************************" + mCashBookMap.size() + ";last position is " + mBookListGridView.getFirstVisiblePosition());
        }
    }

    /**
     * Dismisses the progress dialog, then fills the body named by action. For a book list it adds
     * mBookInfo.books to mBookContents and mGridBookListdata, clearing both first unless a page is
     * being turned. The home-page branch builds the strip and galleries once. The
     * "GET_CATEGORY_ACTION" branch does nothing.
     */
    private void showList(String action) {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
        if (action.equals("BOOK_LIST_ACTION")) {
            if (mBookInfo != null) {
                if (mBookContents == null) {
                    mBookContents = new ArrayList();
                }
                int listPosition = 0;
                // When turning a page, picture indices continue from the current size. For
                // example, with 30 books shown, the next 30 get indices 30 to 59; otherwise they
                // start again at 0.
                if (isTurnPage) {
                    listPosition = mBookContents.size();
                } else {
                    mBookContents.clear();
                    mGridBookListdata.clear();
                }

                // An orientation value of 1 is Configuration.ORIENTATION_PORTRAIT.
                if (mCurrentOrientation == 1) {
                    mBooklistColumnsNumber = 5;
                } else {
                    mBooklistColumnsNumber = 6;
                }
                mBookListGridView.setNumColumns(mBooklistColumnsNumber);
                mBookContents.addAll(mBookInfo.books);
                Iterator iterator = mBookInfo.books.iterator();

                while (iterator.hasNext()) {
                    BookItem book = (BookItem) iterator.next();
                    Map commentMap = new HashMap();
                    commentMap.put("name", book.name);
                    commentMap.put("time", book.time);
                    mGridBookListdata.add(commentMap);
                    // Images are keyed by absolute grid position, which is why listPosition must
                    // start at the old size when appending.
                    mBookListViewAdapterForGridView.setImageUrl(listPosition, book.picUrl);
                    listPosition++;
                }
                if (isTurnPage) {
                    mPullRefreshGridView.onRefreshComplete();
                }
                // Position 0 is the top, so setSelection is needed only for a scroll position
                // restored from the cache.
                if (mLastBookListShowPosition != 0) {
                    mBookListGridView.setSelection(mLastBookListShowPosition);
                }
                mBookListViewAdapterForGridView.notifyDataSetChanged();
            }
        } else if (action.equals("GET_CATEGORY_ACTION")) {

        } else if (action.equals("GET_HOMEPAGE_ACTION")) {
            if (DEBUG) Log.i(TAG, "show list action ==  " + action);

            // The strip and the three galleries are built once, guarded by mGalleryList. Later
            // home-page responses replace mHomePageBookListInfo but leave these views and
            // mCategoryListdata as first built.
            if (mGalleryList == null) {
                Iterator iterator = mHomePageBookListInfo.catalogs.iterator();

                while (iterator.hasNext()) {
                    CatalogEntry book = (CatalogEntry) iterator.next();
                    Map commentMap = new HashMap();
                    commentMap.put("name", book.name);
                    mCategoryListdata.add(commentMap);
                }

                // The network-resources tab is added to both the name list and the catalog list so
                // that one strip position indexes both. No type or id is set on the new catalog,
                // and the click handlers reach it only through their last-position check.
                Map networkres = new HashMap();
                networkres.put("name", getResources().getString(R.string.networkres));
                mCategoryListdata.add(networkres);

                CatalogEntry catalogEntry = new CatalogEntry();
                catalogEntry.name = getResources().getString(R.string.networkres);
                mHomePageBookListInfo.catalogs.add(catalogEntry);

                mCategoryListViewAdapter.setCategories(mHomePageBookListInfo.catalogs);
                mCategoryListView.setCategoryAdapter(mCategoryListViewAdapter);
                mCategoryListViewAdapter.setSelectedPosition(0);
                mCategoryListViewAdapter.notifyDataSetChanged();

                // The galleries become list rows in a fixed order: top books, recommended books,
                // then new books.
                mGalleryList = new ArrayList();
                mGalleryList.add(mHomePageBookListInfo.topBooks);
                mGalleryList.add(mHomePageBookListInfo.recommendBooks);
                mGalleryList.add(mHomePageBookListInfo.newBooks);

                mGalleryListadapter = new GalleryListAdapter(mContext, mGalleryList);
                mHomePageBooklist.setAdapter(mGalleryListadapter);
            }

        }
    }

    /**
     * Recycles the bitmaps held by the home gallery adapter and removes the list's child views
     * without a layout pass; either step is skipped when its object is not yet built.
     */
    void clearHomePageBmp() {
        if (mGalleryListadapter != null) {
            mGalleryListadapter.recycleBitmaps();
        }
        if (mHomePageBooklist != null) {
            mHomePageBooklist.removeAllViewsInLayout();
        }
    }

    /**
     * Trims the disk caches. It passes the home page to DownloadUtil.deleteUnusedFiles, wipes the
     * covers directory only when it holds more than 1500 entries, and always wipes the lists
     * directory. mHomePageBookListInfo is passed as it stands, including null.
     */
    public void delCashFile() {
        long start = System.currentTimeMillis();
        DownloadUtil.deleteUnusedFiles(mHomePageBookListInfo);
        File cashFile = new File(CachePath.coversPath);
        // File.listFiles returns null when the path is not a directory or cannot be read, which
        // skips the size check.
        File[] files = cashFile.listFiles();
        if (files != null) {
            if (DEBUG) Log.e(TAG, "list cash number ******************" + files.length);
            if (files.length > 1500) DownloadUtil.clearCacheFiles(CachePath.coversPath);
        }

        DownloadUtil.clearCacheFiles(CachePath.listsPath);
        if (DEBUG) Log.d(TAG, "time used in " + (System.currentTimeMillis() - start));
    }

    /**
     * Clears the in-memory and on-disk advertisement images, then downloads each model's vertical
     * picture on a new background thread, 100 ms apart. Each file is named by ActivationUtil.hash
     * of its address, the same name showAdvsView looks for. Each finished download returns through
     * onGetImagePath with angle 7, which handleMessage counts.
     */
    void downLoadAdvsPictures() {
        if (mAdvsInfo != null) {
            if (mImageIds != null && !mImageIds.isEmpty()) mImageIds.clear();

            // The advertisement folder is emptied first, so pictures of models that are no longer
            // listed do not remain on disk.
            DownloadUtil.clearCacheFiles(CachePath.advsPath);
            new Thread() {
                @Override
                public void run() {
                    // j runs 1, 2, 3 alongside i, so model i is tagged (i + 1) * 100.
                    // onGetImagePath then turns 300 back into arg1 2, for example.
                    int j = 1;
                    for (int i = 0; i < mAdvsInfo.advertisementModels.size(); i++) {
                        StringBuffer filePath = new StringBuffer();
                        // Only the vertical picture is fetched; horizontalPic is saved to
                        // preferences but never downloaded here.
                        String urlString = ((AdvModel) mAdvsInfo.advertisementModels.get(i)).verticalPic;
                        String fileName = ActivationUtil.hash(((AdvModel) mAdvsInfo.advertisementModels.get(i)).verticalPic);
                        filePath.append(CachePath.advsPath).append(fileName);
                        // the index is a multiple of 100 so the callback can tell the picture apart
                        DownloadUtil.loadImageInto(ShopViewLocal.this, urlString, (j++) * 100, filePath.toString(), null, 7);
                        try {
                            // The 100 ms pause spaces out the download starts; an interrupt is
                            // only logged, and the loop continues.
                            sleep(100);
                        } catch (InterruptedException e) {
                            Log.e(TAG, e.toString());
                        }
                    }
                }

            }.start();
        }
    }

    /**
     * A new AdvertisementAction is built for each call and sent the real screen size that
     * loadDeviceInfo measured, converted to strings.
     */
    void getAdvsInfo() {
        this.mAdvertisementAction = new AdvertisementAction(this);
        if (DEBUG) Log.i(TAG, "getAdvsInfo  *****************************" + mScreenWidth + ";" + mScreenHeight);
        mAdvertisementAction.requestAdvertisement(String.valueOf(mScreenWidth), String.valueOf(mScreenHeight));
    }

    public boolean getNetWorkStatus() {
        return mNetWorkChangeConnect;
    }

    /**
     * Runs the UI consequences of every request on mHandler's thread. It always returns false; for
     * a Handler callback, that means Handler.handleMessage is also invoked afterwards.
     */
    @Override
    public boolean handleMessage(Message message) {
        switch (message.what) {
            // Any failed, empty or unrecognised response from setData ends here, because setData
            // uses SHOW_ERROR_TIPS as its default code.
            case SHOW_ERROR_TIPS :
                if ((mProgressDialog != null) && (mProgressDialog.isShowing())) mProgressDialog.dismiss();

                if (mPullRefreshGridView != null) {
                    mPullRefreshGridView.onRefreshComplete();
                }

                // The toast appears only while the store is on screen, so failures in the
                // background are silent.
                if (isShown()) {
                    DownloadUtil.showToast(mContext.getString(R.string.localshop_show_error_tips), mContext);
                }
                break;
            case SHOW_HOMEPAGE_BOOKLIST_CONTENTS :
                showList("GET_HOMEPAGE_ACTION");
                if (DEBUG) Log.i(TAG, "SHOW_HOMEPAGE_BOOKLIST_CONTENTS ************** " + isNeedDownLoadAdv());
                // Advertisements are requested only when the saved timestamp does not match the
                // new home page; the bookmark sync check follows either way.
                if (!isNeedDownLoadAdv()) getAdvsInfo();
                isNeedDownLoadMagAdv();
                break;
            case SHOW_CATEGORY_BOOKLIST_CONTENTS :
                if ((mProgressDialog != null) && (mProgressDialog.isShowing())) mProgressDialog.dismiss();
                showList("BOOK_LIST_ACTION");
                break;

            case SHOW_USER_INFO : {
                mProgressDialog.dismiss();
                // A user whose details loaded sees them, an unregistered user is sent to the
                // register form, and any other outcome shows an error toast.
                if ((mPersonalCenter != null) && (mPersonalCenter.isGetUserInfoSuccess())) {
                    mPersonalCenter.showUserInfo();
                } else if (mPersonalCenter.isUserUnRegistered()) {
                    switchCurrentView(4, TAG_UNFOCUSED);
                } else {
                    DownloadUtil.showToast(mContext.getString(R.string.localshop_personalcenter_get_count_info_error_tips), mContext);
                }
                break;
            }

            case SHOW_SEARCH_ISSUELIST : {
                if ((mProgressDialog != null) && (mProgressDialog.isShowing())) {
                    mProgressDialog.dismiss();
                }

                // The braces that follow form a plain block, not the if body, so showSearchResult
                // runs whether or not the switch happened.
                if (!mSearchPage.isSearchResultShown()) switchCurrentView(6, TAG_UNFOCUSED);
                {
                    mSearchPage.showSearchResult();
                }
                break;
            }

            case SHOW_RECHARGE_RESULT : {
                mProgressDialog.dismiss();
                if (DEBUG) Log.i(TAG, "handleMessage++++++++++" + "personalCenter.isRechargeSuceess() == " + mPersonalCenter.isRechargeSuceess());
                // A recharge ends in one of three toasts: success, card already used, or a general
                // failure.
                if ((mPersonalCenter != null) && (mPersonalCenter.isRechargeSuceess())) {
                    DownloadUtil.showToast(mContext.getString(R.string.localshop_personalcenter_count_recharge_success_tips), mContext);

                } else if ((mPersonalCenter != null) && (mPersonalCenter.isCardUsed())) {
                    DownloadUtil.showToast(mContext.getString(R.string.localshop_personalcenter_count_recharge_card_used), mContext);
                } else {
                    DownloadUtil.showToast(mContext.getString(R.string.localshop_personalcenter_count_recharge_error_tips), mContext);
                }
                break;
            }

            case SHOW_ORDER_RECORD : {
                if (mPersonalCenter != null) mPersonalCenter.showOrderRecord();
                break;
            }

            case SHOW_ACCOUNT_RECORD : {
                if (mPersonalCenter != null) mPersonalCenter.showAccountChangeRecord();
                break;
            }

            case SHOW_MODPASSWORD_RESULT : {
                mProgressDialog.dismiss();
                if ((mPersonalCenter != null) && (mPersonalCenter.isModPasswordSuccess())) {
                    DownloadUtil.showToast(mContext.getString(R.string.localshop_personalcenter_change_password_success_tips), mContext);
                } else if ((mPersonalCenter != null) && (mPersonalCenter.isModPassRight())) {
                    DownloadUtil.showToast(mContext.getString(R.string.localshop_personalcenter_change_password_error_wrong_pass), mContext);
                } else {
                    DownloadUtil.showToast(mContext.getString(R.string.localshop_personalcenter_change_password_error_tips), mContext);
                }
                break;
            }

            case SHOW_MODACCOUNT_RESULT : {
                mProgressDialog.dismiss();

                if ((mPersonalCenter != null) && (mPersonalCenter.isModAccountSuccess())) {
                    DownloadUtil.showToast(mContext.getString(R.string.localshop_personalcenter_change_account_success_tips), mContext);
                } else if ((mPersonalCenter != null) && (mPersonalCenter.isModAccEmailExist())) {
                    DownloadUtil.showToast(mContext.getString(R.string.localshop_register_not_success_emailexist), mContext);
                } else if ((mPersonalCenter != null) && (mPersonalCenter.isModAccPassRight())) {
                    DownloadUtil.showToast(mContext.getString(R.string.localshop_personalcenter_change_password_error_wrong_pass), mContext);
                } else {
                    DownloadUtil.showToast(mContext.getString(R.string.localshop_personalcenter_change_account_error_tips), mContext);
                }
                break;
            }

            case SHOW_GETLOSTPASSWD_RESULT : {
                mProgressDialog.dismiss();
                if ((mPersonalCenter != null) && (mPersonalCenter.isGetLostPasswdSuccess())) {
                    DownloadUtil.showToast(mContext.getString(R.string.localshop_personalcenter_find_password_success_tips), mContext);
                } else {
                    DownloadUtil.showToast(mContext.getString(R.string.localshop_personalcenter_find_password_error_tips), mContext);
                }
                break;
            }

            case SHOW_UPGRADE_RESULT : {
                mProgressDialog.dismiss();
                if ((mPersonalCenter != null) && (mPersonalCenter.isUpgradeSuccess())) {
                    DownloadUtil.showToast(mContext.getString(R.string.localshop_personalcenter_upgrade_success_tips), mContext);
                } else {
                    DownloadUtil.showToast(mContext.getString(R.string.localshop_personalcenter_upgrade_error_tips), mContext);
                }
                break;
            }

            case GET_REGUSER : {
                mProgressDialog.dismiss();
                if (DEBUG) Log.i(TAG, "handleMessage1381+++GET_REGUSER" + "regUserInfo.isSuccess == " + mRegUserInfo.success);
                // Registration counts as successful only when the outer success flag is set and
                // info.success is the string "1". The web body then opens the store start page,
                // and the form fields are emptied and lose focus so that a later visit starts
                // blank.
                if ((mRegUserInfo != null) && (mRegUserInfo.info != null) && (mRegUserInfo.success) && "1".equals(mRegUserInfo.info.success)) {
                    mLocalshopBodyWebView.loadUrl("http://shop.example/webservice.php?q=start");
                    switchCurrentView(7, TAG_UNFOCUSED);
                    mLocalshopRegisterEmail.setText("");
                    mLocalshopRegisterEmail.clearFocus();
                    mLocalshopRegisterPasswd.setText("");
                    mLocalshopRegisterPasswd.clearFocus();
                    mLocalshopRegisterPasswdConfirm.setText("");
                    mLocalshopRegisterPasswdConfirm.clearFocus();
                } else if ((mRegUserInfo != null) && ("5002".equals(mRegUserInfo.code))) {
                    // The response code "5002" shows the email-already-registered message; every
                    // other failure shows the general one.
                    Toast.makeText(mContext, R.string.localshop_register_not_success_emailexist, Toast.LENGTH_SHORT).show();
                } else {
                    if (DEBUG) Log.i(TAG, "GET_REGUSER" + "regUserInfo.errcode==" + mRegUserInfo.code);
                    Toast.makeText(mContext, R.string.localshop_register_not_success, Toast.LENGTH_SHORT).show();
                }
                break;
            }

            // Ends the pull-to-refresh and shows the no-more-books toast.
            case SHOW_BOOKLIST_EMPTY :
                Toast.makeText(mContext, mContext.getString(R.string.localshop_homepage_nomore_books), Toast.LENGTH_SHORT).show();
                mPullRefreshGridView.onRefreshComplete();
                break;

            // Metadata is saved right away, while the pictures arrive later, each as its own
            // GET_PIC_SUCCESS message.
            case GET_ADVS_RESULT :
                this.mProgressDialog.dismiss();
                downLoadAdvsPictures();
                saveAdvInfo();
                break;

            case GET_PIC_SUCCESS :
                // Only results tagged with angle 7, the tag downLoadAdvsPictures uses, are
                // counted. A download whose callback carries no path never posts a message, so it
                // is never counted.
                if (message.obj != null) switch (message.arg2) {
                    case 7 :
                        mNumTag += 1;
                        if (DEBUG) Log.i(TAG, "LOCALSHOP_PIC_DOWNLOAD_ACTION_ADVS:" + "numTagnumTag======" + mNumTag);
                        // For example, with 3 models the third reported picture rebuilds the
                        // gallery and resets the count to 0.
                        if (mNumTag == mAdvsInfo.advertisementModels.size()) {
                            mNumTag = 0;
                            showAdvsView();
                        }
                        break;
                    default :
                        break;
                }

                break;

            case SHOW_GETORDERINFO_RESULT : {

                mProgressDialog.dismiss();

                if ((mPersonalCenter != null) && (mPersonalCenter.isGetOrderInfoSuccess())) {
                    mPersonalCenter.pay();
                } else {
                    DownloadUtil.showToast(mContext.getString(R.string.localshop_personalcenter_alipay_orderinfo_tip), mContext);
                }

                break;
            }

            // obj carries the payment result string. PersonalCenter closes its progress and judges
            // the result, and a tips dialog reports success or failure; nothing happens if the
            // personal center was never built.
            case 51 : {
                String strRet = (String) message.obj;
                if (DEBUG) Log.i(TAG, ".....AlixId.RQF_PAY.....strRet====" + strRet);
                if (mPersonalCenter != null) {
                    mPersonalCenter.closeProgress();
                    if (mPersonalCenter.isPaySucc(strRet)) {
                        BaseHelper.showDialog(mContext, mContext.getString(R.string.dialog_tips), mContext.getString(R.string.localshop_personalcenter_alipay_success),
                                R.drawable.alipay_infoicon);
                    } else {
                        BaseHelper.showDialog(mContext, mContext.getString(R.string.dialog_tips), mContext.getString(R.string.localshop_personalcenter_alipay_failure),
                                R.drawable.alipay_infoicon);
                    }
                }
                break;
            }
        }

        // Falls through to the default handler for every message.
        return false;
    }

    /**
     * The order matters. The handler, cache map and actions exist before anything can call back.
     * loadShopSettings measures the screen and loads cached advertisements, and initHomeView
     * relies on both when it sizes lists and builds the gallery. The home page is requested only
     * when checkNetwork reports a connection.
     */
    void init(Context context) {

        setOrientation(LinearLayout.VERTICAL);
        setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
        setBackgroundColor(Color.WHITE);

        // The context must be an Activity: the cast fails otherwise, and loadDeviceInfo and the
        // click handlers call Activity methods on it.
        mContext = (Activity) context;
        mHandler = new Handler(this);
        mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mCashBookMap = new HashMap();
        mGetHomePageAction = new HomePageInfoAction(this);
        mGetBookListAction = new BookListAction(this);
        mRegUserAction = new RegUserAction(this);
        // The starting orientation lets onConfigurationChanged react only to real changes.
        mCurrentOrientation = getResources().getConfiguration().orientation;

        // loadShopSettings must run before initHomeView, because the screen size and mAdvsInfo it
        // sets are read during view construction.
        loadShopSettings();
        initHomeView();
        // Passing false to checkNetwork here differs from the click handlers, which pass true.
        if (MessageUtil.checkNetwork(context, false)) {
            mGetHomePageAction.requestHomePage();
        }
    }

    /**
     * Starts with an empty drawable list so that showAdvsView decodes the cached pictures, if any
     * were saved earlier.
     */
    void initAdsView() {
        mImageIds = new ArrayList();
        showAdvsView();
    }

    /**
     * Builds every body up front except the personal center and search pages, which
     * switchCurrentView creates on first use. Nothing is attached here; the children are added
     * only by switchCurrentView.
     */
    void initHomeView() {

        // The dialog is created and dismissed right away, so it exists hidden and every later call
        // only needs show or dismiss.
        mProgressDialog = DownloadUtil.showProgressDialog(mContext, getResources().getString(R.string.localshop_waiting), null);
        mProgressDialog.setCancelable(true);
        mProgressDialog.dismiss();
        mProgressDialog.setOnCancelListener(listener);
        mProgressDialog.setCanceledOnTouchOutside(false);

        mCategoryListdata = new ArrayList();
        // The adapter binds the "name" key of each map in mCategoryListdata to the item text view,
        // and it shares that list, so adding to the list and notifying the adapter updates the
        // strip.
        mCategoryListViewAdapter = new CategoryListAdapter(mContext, mCategoryListdata, new String[] { "name" }, new int[] { R.id.category_item_text });
        mShopHeadView = (ViewGroup) mInflater.inflate(R.layout.localshop_head, null);
        mLocalshopHeadCategory = (RelativeLayout) mShopHeadView.findViewById(R.id.localshop_head_category);
        mCategoryListView = (LocalHorizontialListView) mLocalshopHeadCategory.findViewById(R.id.categoryGalleryView);
        // Strip clicks go through the same branches as mCategoryListlistener; a change to one
        // handler needs the same change in the other.
        mCategoryListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView parent, View v, int pos, long id) {
                if (!(MessageUtil.checkNetwork(mContext, true)) || (pos == mCurrentCategoryIndex)) {
                    return;
                }

                mCategoryListViewAdapter.setSelectedPosition(pos);
                if (DEBUG) Log.i(TAG, "...onItemClick...position===" + pos);
                if (DEBUG) Log.i(TAG, "...onItemClick...categoryListdata.size()==" + mCategoryListdata.size());

                if (pos == 0) {
                    getHomePageInfos();
                    switchCurrentView(0, pos);

                } else if (pos == mCategoryListdata.size() - 1) {
                    switchCurrentView(7, pos);
                    mLocalshopBodyWebView.loadUrl(AppState.getNetworkResUrl());

                } else if (mHomePageBookListInfo.catalogs.get(pos).type.equals("1")) {
                    mBookListViewAdapterForGridView.setScrolling(false);
                    switchCurrentView(1, pos);

                } else if (mHomePageBookListInfo.catalogs.get(pos).type.equals("0")) {
                    switchCurrentView(7, pos);
                    if (mHomePageBookListInfo.catalogs.get(pos).id != null) {
                        mLocalshopBodyWebView.loadUrl(mHomePageBookListInfo.catalogs.get(pos).id);
                    }
                }
            }

        });

        mShopBodyForHomePage = (ViewGroup) mInflater.inflate(R.layout.localshop_body_list_gallery, null);
        mHomePageBooklist = (CustomListView) mShopBodyForHomePage.findViewById(R.id.list);

        // List heights depend on the screen measured in loadDeviceInfo. A 600-pixel side gives
        // 670, while a side of 1280 or more gives 740 with a divider of 23 and an extra padding
        // view. Since the second check runs later, a 600x1280 screen ends up with 740.
        if ((mScreenWidth == 600) || (mScreenHeight == 600)) {
            mHomePageBooklist.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, 670));
        }
        if ((mScreenHeight >= 1280) || (mScreenWidth >= 1280)) {
            mHomePageBooklist.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, 740));
            mHomePageBooklist.setDividerHeight(23);
            ((LinearLayout) mShopBodyForHomePage.findViewById(R.id.paddingFor1280)).setVisibility(VISIBLE);
        }

        // The body WebView serves category pages, network resources, advertisement links and the
        // post-registration page.
        mShopBodyForWebView = (ViewGroup) mInflater.inflate(R.layout.localshop_body_webview, null);
        mLocalshopBodyWebView = (WebView) mShopBodyForWebView.findViewById(R.id.localshop_body_webview);

        WebSettings webSettings = mLocalshopBodyWebView.getSettings();
        // JavaScript, zoom controls and a wide viewport are enabled so that store pages lay out
        // and scale as web pages.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setUseWideViewPort(true);

        mLocalshopBodyWebView.setHorizontalScrollBarEnabled(false);
        mLocalshopBodyWebView.setVerticalScrollBarEnabled(false);
        // Downloads started from store pages go to a WebShopDownloadListener that is given
        // mHandler and the Activity.
        mLocalshopBodyWebView.setDownloadListener(new WebShopDownloadListener(mHandler, mContext));
        mLocalshopBodyWebView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                if (DEBUG) Log.i(TAG, "onPageFinished" + "network === ============================" + MessageUtil.checkNetwork(mContext, false));
                // Each callback forwards to the default WebViewClient only while checkNetwork
                // reports a connection.
                if (MessageUtil.checkNetwork(mContext, false)) {
                    super.onPageFinished(view, url);
                }
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                if (DEBUG) Log.i(TAG, "onPageStarted " + "webview===" + view);
                if (DEBUG) Log.i(TAG, "onPageStarted " + "url===" + url);
                if (MessageUtil.checkNetwork(mContext, false)) {
                    super.onPageStarted(view, url, favicon);
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                if (DEBUG) Log.i(TAG, "onReceivedError " + "WebView===" + view);
                if (DEBUG) Log.i(TAG, "onReceivedError " + "errorCode" + errorCode);
                if (DEBUG) Log.i(TAG, "onReceivedError " + "description" + description);
                if (DEBUG) Log.i(TAG, "onReceivedError " + "failingUrl" + failingUrl);

                if (MessageUtil.checkNetwork(mContext, false)) {
                    super.onReceivedError(view, errorCode, description, failingUrl);
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Two addresses are intercepted: the personal-center address opens tab 1 of the
                // personal center, and the shop-home address returns home. Every other address
                // loads in the same WebView. Returning true in all cases keeps navigation inside
                // this view instead of handing it to another app.
                if (AppState.getPersonalCenterUrl().equals(url)) {
                    switchCurrentView(3, 1);
                    if (mPersonalCenter != null) {
                        mPersonalCenter.switchTabButton(1, mCurrentIndex);
                    }
                } else if (AppState.getShopHomeUrl().equals(url)) {
                    getHomePageInfos();
                    switchCurrentView(0, -1);
                } else {
                    // Loading the address directly rather than returning false gives the same
                    // in-view result for every link.
                    view.loadUrl(url);
                }
                return true;
            }
        });

        // The registration form is used without the shared head; see case 4 of switchCurrentView.
        mShopBodyForRegisterMain = (ViewGroup) mInflater.inflate(R.layout.localshop_body_register_main, null);
        mLocalshopRegisterOk = (Button) mShopBodyForRegisterMain.findViewById(R.id.localshop_register_ok_button);
        mLocalshopRegisterCancel = (Button) mShopBodyForRegisterMain.findViewById(R.id.localshop_register_cancel_button);
        mLocalshopRegisterEmail = (EditText) mShopBodyForRegisterMain.findViewById(R.id.localshop_register_email_edit);
        mLocalshopRegisterPasswd = (EditText) mShopBodyForRegisterMain.findViewById(R.id.localshop_register_password_edit);
        mLocalshopRegisterPasswd.setTypeface(Typeface.SANS_SERIF);
        mLocalshopRegisterPasswdConfirm = (EditText) mShopBodyForRegisterMain.findViewById(R.id.localshop_register_password_confirm_edit);
        mLocalshopRegisterPasswdConfirm.setTypeface(Typeface.SANS_SERIF);

        mLocalshopRegisterTip = (TextView) mShopBodyForRegisterMain.findViewById(R.id.localshop_register_tip);
        // The whole tip string becomes one grey link, and LinkMovementMethod is what makes a tap
        // on it open the link.
        SpannableString spstr = new SpannableString(getResources().getString(R.string.localshop_register_tip02));
        spstr.setSpan(new URLSpan("http://shop.example/webservice.php?q=start"), 0, spstr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spstr.setSpan(new ForegroundColorSpan(Color.GRAY), 0, spstr.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        mLocalshopRegisterTip.setClickable(true);
        mLocalshopRegisterTip.setMovementMethod(LinkMovementMethod.getInstance());
        mLocalshopRegisterTip.setText(spstr);
        mLocalshopRegisterOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Checks run in order: empty fields, email format, passwords matching, then a
                // length of at least 6. Only the email is trimmed, so spaces count toward the
                // password length.
                if (MessageUtil.checkNetwork(mContext, true)) {
                    String mail = mLocalshopRegisterEmail.getText().toString().trim();
                    String password = mLocalshopRegisterPasswd.getText().toString();
                    String passwordConfirm = mLocalshopRegisterPasswdConfirm.getText().toString();

                    if (DEBUG) Log.i(TAG, "send request for regUser email == " + mail);
                    // Each field comes from getText().toString(), so only the empty-string checks
                    // can fail here.
                    if ("".equals(mail) || (mail == null) || ("".equals(password)) || (password == null) || ("".equals(passwordConfirm)) || (passwordConfirm == null)) {
                        Toast.makeText(mContext, R.string.localshop_register_info_error, Toast.LENGTH_SHORT).show();
                    } else {
                        String ms = "^[\\w\\-\\.]+@[\\w\\-]+(\\.\\w+)+$";
                        if (!mail.matches(ms)) {
                            Toast.makeText(mContext, R.string.emailinfoerror, Toast.LENGTH_SHORT).show();
                        } else if (!password.equals(passwordConfirm)) {
                            Toast.makeText(mContext, R.string.password_not_same, Toast.LENGTH_SHORT).show();
                        } else if (password.length() < 6) {
                            Toast.makeText(mContext, R.string.input_passwordlength_tip, Toast.LENGTH_SHORT).show();
                        } else {
                            // the password is sent as hash(salt + password) followed by ":" and the salt
                            String salt = String.valueOf(new SecureRandom().nextLong() & Long.MAX_VALUE);
                            // Masking with Long.MAX_VALUE clears the sign bit, so the salt is
                            // always a non-negative decimal string. The dialog shown next is
                            // dismissed by the GET_REGUSER branch of handleMessage.
                            String passwd = ActivationUtil.hash(salt + password) + ":" + salt;
                            mRegUserAction.registerUser(mail, passwd);
                            mProgressDialog.show();
                        }
                    }
                }
            }
        });

        // Cancel returns to home, requesting the home page first if none is held.
        mLocalshopRegisterCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                getHomePageInfos();
                switchCurrentView(0, 0);
            }
        });

        // The book grid lives inside a pull-to-refresh wrapper; getRefreshableView gives the inner
        // GridView that the adapter and listeners are attached to.
        mShopBodyForBookList = (ViewGroup) mInflater.inflate(R.layout.localshop_body_booklist, null);
        mPullRefreshGridView = (PullToRefreshGridView) mShopBodyForBookList.findViewById(R.id.gridview_booklist);
        mBookListGridView = mPullRefreshGridView.getRefreshableView();
        // The adapter's scrolling flag is set while flinging; when scrolling stops it is cleared
        // and the grid is redrawn, so cells skipped during the fling are filled in.
        mBookListGridView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    mBookListViewAdapterForGridView.setScrolling(false);
                    mBookListViewAdapterForGridView.notifyDataSetChanged();
                } else if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
                    mBookListViewAdapterForGridView.setScrolling(true);
                }
            }
        });

        // The grid adapter reads mGridBookListdata directly and is given the covers folder as the
        // cache path for its pictures.
        mGridBookListdata = new ArrayList();
        mBookListViewAdapterForGridView = new BookGridAdapter(mContext, mGridBookListdata, new String[] { "name", "time" }, new int[] { R.id.gridbook_item_name_text, R.id.gridbook_item_time_text },
                CachePath.coversPath);
        mBookListGridView.setAdapter(mBookListViewAdapterForGridView);
        mBookListGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView parent, View view, int pos, long id) {
                if (MessageUtil.checkNetwork(mContext, true)) {
                    Intent bookDetail = new Intent(mContext, BookDetailActivity.class);
                    // The grid position indexes mBookContents directly, which depends on showList
                    // keeping it parallel to the adapter's data.
                    bookDetail.putExtra("bookName", ((BookItem) mBookContents.get(pos)).name);
                    bookDetail.putExtra("bookId", ((BookItem) mBookContents.get(pos)).id);
                    bookDetail.putExtra("picUrl", ((BookItem) mBookContents.get(pos)).picUrl);
                    StringBuffer filePath = new StringBuffer();
                    filePath.append(CachePath.coversPath).append(((BookItem) mBookContents.get(pos)).fileName);
                    bookDetail.putExtra("imagePath", filePath.toString());
                    mContext.startActivity(bookDetail);
                }
            }
        });

        // A pull gesture starts a GetDataTask for this view, but only when checkNetwork reports a
        // connection; otherwise the pull is not answered here.
        mPullRefreshGridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<GridView>() {

            @Override
            public void onRefresh(PullToRefreshBase<GridView> refreshView) {
                if (MessageUtil.checkNetwork(mContext, true)) {
                    new GetDataTask(ShopViewLocal.this).execute(new Void[0]);
                }
            }
        });
        // These run last because showAdvsView finds the gallery inside mShopBodyForHomePage, and
        // initNavigationViews uses mLocalshopHeadCategory; both are built above.
        initAdsView();
        initNavigationViews();
    }

    /**
     * Connects the strip's navigation arrows and click listener, then sets up the head WebView.
     * Links in the head page are not opened here but broadcast to the rest of the app.
     */
    void initNavigationViews() {
        mCategoryNavigationLeft = (ImageView) mLocalshopHeadCategory.findViewById(R.id.localshop_categoryGalleryView_navigation_left);
        mCategoryNavigationRight = (ImageView) mLocalshopHeadCategory.findViewById(R.id.localshop_categoryGalleryView_navigation_right);
        // setupNavigation runs after the listener is set, and after initHomeView has created
        // mCategoryListView.
        mCategoryListView.setCategoryListListener(mCategoryListlistener);
        mCategoryListView.setupNavigation();
        mLocalshopHeadWebView = (WebView) mShopHeadView.findViewById(R.id.localshop_head_webview);
        WebSettings webSettings = mLocalshopHeadWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        mLocalshopHeadWebView.setHorizontalScrollBarEnabled(false);
        mLocalshopHeadWebView.setVerticalScrollBarEnabled(false);
        // The head page is loaded once here and again on each reconnect in netWorkChange.
        mLocalshopHeadWebView.loadUrl("http://0.0.0.0");
        mLocalshopHeadWebView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                if (DEBUG) Log.i(TAG, "localshopHeadWebView" + ".onPageFinished " + "webview===" + view);
                if (DEBUG) Log.i(TAG, "localshopHeadWebView" + ".onPageFinished " + "url===" + url);
                if (MessageUtil.checkNetwork(mContext, false)) {
                    super.onPageFinished(view, url);
                }
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                if (DEBUG) Log.i(TAG, "localshopHeadWebView" + ".onPageStarted " + "webview=== " + view);
                if (DEBUG) Log.i(TAG, "localshopHeadWebView" + ".onPageStarted " + "url===" + url);
                if (MessageUtil.checkNetwork(mContext, false)) {
                    super.onPageStarted(view, url, favicon);

                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                if (DEBUG) Log.i(TAG, "localshopHeadWebView" + ".onReceivedError " + "WebView===" + view);
                if (DEBUG) Log.i(TAG, "localshopHeadWebView" + ".onReceivedError" + "errorCode" + errorCode);
                if (DEBUG) Log.i(TAG, "localshopHeadWebView" + ".onReceivedError" + "description" + description);
                if (DEBUG) Log.i(TAG, "localshopHeadWebView" + ".onReceivedError" + "failingUrl" + failingUrl);
                // With a connection present, a failed head page reloads its own address each time
                // it fails.
                if (MessageUtil.checkNetwork(mContext, false)) {
                    view.loadUrl(failingUrl);
                    super.onReceivedError(view, errorCode, description, failingUrl);
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // A head link is handed off as a broadcast whose action and extra key are both
                // "fansjumpurlload", carrying the address; returning true keeps the head WebView
                // on its page.
                Intent intent = new Intent("fansjumpurlload");
                intent.putExtra("fansjumpurlload", url);
                mContext.sendBroadcast(intent);
                return true;
            }
        });
    }

    /**
     * Used when an advertisement opens a page: the web body is shown and the strip highlight is
     * cleared.
     */
    public void loadAdvsWebView(String url) {
        mLocalshopBodyWebView.loadUrl(url);
        switchCurrentView(7, TAG_UNFOCUSED);
        mCategoryListViewAdapter.setSelectedPosition(TAG_UNFOCUSED);
    }

    /**
     * Measures the full screen by calling Display.getRealMetrics through reflection, which
     * includes system bars where that method exists. If reflection fails, it falls back to
     * getHeight and getWidth. A screen with either side at 600 or less sets CachePath.sampleSize
     * to 8; for example, 1024x600 gives 8. The final step records the current connection state.
     */
    void loadDeviceInfo() {

        if (DEBUG) Log.i(TAG, "DEVICE INFO LOAD ID == " + SmartqDevice.getSmartqDeviceId(null));
        if (DEBUG) Log.i(TAG, "DEVICE INFO LOAD NAME == " + SmartqDevice.getDeviceName());
        DisplayMetrics metrics = new DisplayMetrics();
        Display display = mContext.getWindowManager().getDefaultDisplay();
        display.getMetrics(metrics);
        // Reflection is used because getRealMetrics is missing on older platform versions, where
        // getMethod throws NoSuchMethodException.
        try {
            Class c = Class.forName("android.view.Display");
            Method method = c.getMethod("getRealMetrics", DisplayMetrics.class);
            method.invoke(display, metrics);
            mScreenHeight = metrics.heightPixels;
            mScreenWidth = metrics.widthPixels;
        } catch (Exception e) {
            // Both sizes start at 0, so the fallback fills whichever side the reflection path left
            // unset.
            if (mScreenHeight == 0) {
                mScreenHeight = display.getHeight();
            }

            if (mScreenWidth == 0) {
                mScreenWidth = display.getWidth();
            }
            e.printStackTrace();
        }
        if (DEBUG) Log.i(TAG, "loadDeviceInfo " + "*********** screen density dpi == " + metrics.density + ";width and height is  " + mScreenWidth + ";" + mScreenHeight);

        // The comparison uses the real pixel sizes measured above, whichever branch supplied them.
        if ((mScreenWidth <= 600) || (mScreenHeight <= 600)) {
            CachePath.sampleSize = 8;
        }

        // This seeds mNetWorkChangeConnect, so the first netWorkChange can tell whether the
        // connection was already up.
        mNetWorkChangeConnect = MessageUtil.checkNetwork(mContext, false);
    }

    /**
     * Re-shows the last view type and category when checkNetwork reports a connection and this is
     * not the public version. Otherwise it drops the home page, so the next successful load
     * requests it again.
     */
    public void loadLocalShop() {
        if ((MessageUtil.checkNetwork(mContext, true)) && (!AppSettings2.publicVersion)) {
            getHomePageInfos();
            switchCurrentView(mCurrentIndex, mCurrentCategoryIndex);
        } else {
            // Clearing the home page also makes netWorkChange's reload condition true once the
            // connection returns while home is current.
            mHomePageBookListInfo = null;
        }
    }

    /**
     * The base path must be set before the cache folders are created, and the screen must be
     * measured before cached advertisements are loaded.
     */
    void loadShopSettings() {
        DownloadUtil.setBasePath(AppSettings2.getIconStoreDirectory(mContext));
        DownloadUtil.createCacheDirs();
        loadDeviceInfo();
        loadAdvInfo();
    }

    /**
     * Reloads home only on an offline-to-online transition while home is the current view type and
     * no home page is held; in every case, reconnecting reloads the head page.
     */
    public void netWorkChange(boolean isConnected) {
        if (!AppSettings2.publicVersion) {
            if (DEBUG) Log.i(TAG, ">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>" + " net work is " + mNetWorkChangeConnect + ";" + isConnected);

            // For example, with the flag false and isConnected true on home with no data, the page
            // reloads; a second true event does nothing, because the flag is now true.
            if ((mNetWorkChangeConnect == false) && (isConnected == true) && (mCurrentIndex == 0) && (mHomePageBookListInfo == null)) {
                reloadHomePage();
            }

            mNetWorkChangeConnect = isConnected;
            // The null check covers calls that arrive before initNavigationViews has created the
            // head WebView.
            if (isConnected && mLocalshopHeadWebView != null) {
                mLocalshopHeadWebView.loadUrl("http://0.0.0.0");
            }
        }

    }

    /**
     * Acts only on a real orientation change outside the public version. It cancels the
     * gallery-turning task and sets mIsConfigChange so the rebuild also rebuilds the gallery. When
     * the store is on screen, it saves a visible grid and rebuilds the current view. If the store
     * is hidden, the flag stays set until the next switchCurrentView.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Comparing with the stored orientation ignores configuration changes that keep the
        // orientation, such as keyboard changes.
        if (mCurrentOrientation != newConfig.orientation) {
            mCurrentOrientation = newConfig.orientation;
            if (!AppSettings2.publicVersion) {
                mIsConfigChange = true;
                // cancel(true) may throw on an already finished task, so it is wrapped in a try;
                // the field is set to null so showAdvsView can start a fresh task.
                if (mAdvsBackRunable != null && !mAdvsBackRunable.isCancelled()) {
                    try {
                        mAdvsBackRunable.cancel(true);
                        mAdvsBackRunable = null;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                if (DEBUG) Log.i(TAG, "onConfigurationChanged >>>>>>>>>>>>>>>>>>>" + this.isShown());
                if (isShown()) {
                    // The grid is saved before the children are removed, while its first visible
                    // position is still meaningful.
                    if ((mShopBodyForBookList != null) && (mShopBodyForBookList.getVisibility() == VISIBLE)) {
                        saveCashBookListInfo(mCurrentCategoryIndex);
                    }
                    this.removeAllViews();
                    if (DEBUG) Log.i(TAG, "onConfigurationChanged ************************** " + mCurrentIndex + ";" + mCurrentCategoryIndex);
                    // The same index and category are passed back, so for the grid no save happens
                    // in switchCurrentView. isUseCashBooks then finds the entry just written and
                    // restores page and position without a request.
                    switchCurrentView(mCurrentIndex, mCurrentCategoryIndex);
                }
            }
        }
    }

    /**
     * Part of ImageLoadListener; bitmap results are not used by this view.
     */
    public void onGetBitmap(Bitmap bitmap, int i, int w) {
    }

    /**
     * Forwards each downloaded picture path to mHandler, so counting and gallery rebuilds happen
     * on the handler's thread. Results with a null path, or an index below 100 (the values used
     * for other images), are ignored.
     */
    @Override
    public void onGetImagePath(String imagePath, int index, ImageView img, int angle) {
        if (imagePath != null && (index >= 100)) {
            Message msg = new Message();
            msg.what = GET_PIC_SUCCESS;
            // This recovers the model position from the tag set in downLoadAdvsPictures; for
            // example, 200 becomes 1.
            msg.arg1 = index / 100 - 1;
            msg.arg2 = angle;
            msg.obj = imagePath;
            mHandler.sendMessage(msg);
        }

    }

    /**
     * Starts a new gallery-turning task only when advertisement data exists; an earlier task is
     * not cancelled here.
     */
    void runAdvsWidget() {
        if (mAdvsInfo != null) {
            mIsAdvsCancel = true;

            mAdvsBackRunable = new AdvertisementTurnTask(this);
            mAdvsBackRunable.execute(new Void[0]);
        }
    }

    /**
     * mSearchPage must already exist, which means the search body must have been shown once
     * through switchCurrentView(6, ...). It clears old results, resets paging and requests page
     * "1" for the key.
     */
    public void searchIssueByKey(String key) {
        this.mSearchPage.clearSearchUnUsedData();
        if (mProgressDialog != null) {
            mProgressDialog.show();
        }
        this.mSearchPage.resetPageData();
        this.mSearchPage.getIssueListBySearch(key, "1");
    }

    /**
     * The callback for every action. The message code defaults to SHOW_ERROR_TIPS, so a non-200
     * code, a null result, an unknown action name or an exception such as a failed cast all end on
     * the error path. Otherwise the result is stored in its field and the matching code is chosen.
     * Exactly one message is posted per call, which keeps all view work on the handler's thread.
     */
    @Override
    public void setData(int resultCode, Object obj, String actionName) {
        if (DEBUG) Log.i(TAG, "response code == " + resultCode + ";" + actionName);
        Message msg = new Message();
        msg.what = SHOW_ERROR_TIPS;

        // The empty branch is deliberate: msg keeps its default error code.
        if ((HttpURLConnection.HTTP_OK != resultCode) || (obj == null)) {
        } else {
            try {
                // Each action name must match the string its action reports; an unmatched name
                // falls through with the error code.
                if (actionName.equals("BOOK_LIST_ACTION")) {
                    mBookInfo = (BookInfo) obj;
                    mBookInfo.success = true;
                    msg.what = SHOW_CATEGORY_BOOKLIST_CONTENTS;
                } else if (actionName.equals("GET_HOMEPAGE_ACTION")) {
                    mHomePageBookListInfo = (BookCatalog) obj;
                    mHomePageBookListInfo.success = true;
                    msg.what = SHOW_HOMEPAGE_BOOKLIST_CONTENTS;
                } else if (actionName.equals("LOCALSHOP_REGUSER_ACTION")) {
                    // For registration, GET_REGUSER is posted even when storing the result fails,
                    // with mRegUserInfo null, and handleMessage then shows the general failure
                    // toast.
                    msg.what = GET_REGUSER;
                    if ((HttpURLConnection.HTTP_OK != resultCode) || (obj == null)) {
                        mRegUserInfo = null;
                    } else {
                        try {
                            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(mContext);
                            SharedPreferences.Editor editor = sp.edit();
                            // The trimmed email from the form is saved under "userEmail" in
                            // default preferences before the response is stored.
                            if ((sp.getString("userEmail", null) == null) || (sp.getString("userEmail", null) != mLocalshopRegisterEmail.getText().toString().trim())) {
                                editor.putString("userEmail", mLocalshopRegisterEmail.getText().toString().trim());
                            }
                            editor.commit();
                            mRegUserInfo = (RegUserInfo) obj;
                            if (DEBUG) Log.i(TAG, "setData " + "response code == " + resultCode + ";" + mRegUserInfo.success);

                        } catch (Exception e) {
                            mRegUserInfo = null;
                        }
                    }

                } else if (actionName.equals("LOCALSHOP_GET_ADVERTISEMENT_ACTION")) {
                    mAdvsInfo = (AdvsInfo) obj;
                    mAdvsInfo.success = true;
                    msg.what = GET_ADVS_RESULT;
                }
            } catch (Exception e) {
            }
        }
        // Sending rather than handling inline means view updates wait until the current handler
        // message, if any, has finished.
        mHandler.sendMessage(msg);

    }

    /**
     * Handles only the back key. From the register form it returns home; in the web body it goes
     * back in history when possible. It returns false in every other case so the caller can handle
     * the key itself.
     */
    public boolean setKeyEvent(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Log.d("back in shopLocal", "***************************" + mOldIndex + ";" + mCurrentCategoryIndex);
            // isShown is true only while this view and all its parents are visible and attached.
            if ((mShopBodyForRegisterMain != null) && (mShopBodyForRegisterMain.isShown())) {
                getHomePageInfos();
                switchCurrentView(0, 0);
                return true;
            } else if ((mShopBodyForWebView != null) && (mShopBodyForWebView.isShown()) && (mLocalshopBodyWebView.canGoBack())) {
                mLocalshopBodyWebView.goBack();
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * When the store stops being visible while the grid body's own visibility flag is VISIBLE, the
     * current category is saved and the grid reset. The body keeps that flag after being removed
     * from this layout, so the check passes for every body, and isNeedResetCash decides what is
     * written. isBookStoreShown then mirrors the new visibility.
     */
    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);

        if (!AppSettings2.publicVersion) {
            // super.getVisibility reads the value just set, including INVISIBLE as well as GONE.
            if (super.getVisibility() != VISIBLE) {
                if ((mShopBodyForBookList != null) && (mShopBodyForBookList.getVisibility() == VISIBLE)) {
                    if (DEBUG) Log.e(TAG, "save cash booklist when view tender invisible and index is ***********" + mCurrentCategoryIndex);
                    this.saveCashBookListInfo(mCurrentCategoryIndex);
                    resetPageData();
                }
            }

            // Both checks run only outside the public version, so isBookStoreShown stays false
            // there.
            if (super.getVisibility() != VISIBLE) {
                isBookStoreShown = false;
            } else {
                isBookStoreShown = true;
            }
        }
    }

    /**
     * Builds the advertisement gallery from cached picture files. When mImageIds is empty, each
     * model's file is decoded in order. A missing file starts a fresh download and returns; an
     * undecodable file does the same after recycling the bitmaps decoded so far. In both cases the
     * gallery waits until GET_PIC_SUCCESS has counted every download. Drawables already in
     * mImageIds, as after a configuration change, are reused without decoding.
     */
    void showAdvsView() {
        int i = 0;
        if ((mAdvsInfo == null) || (mAdvsInfo.advertisementModels.size() == 0)) {
            return;
        }
        try {
            StringBuffer imgPath = new StringBuffer();
            // A null mImageIds also enters the loop, where the add below would throw and the catch
            // would hide the gallery.
            if (mImageIds == null || mImageIds.size() == 0) {
                for (i = 0; i < mAdvsInfo.advertisementModels.size(); i++) {
                    imgPath.append(CachePath.advsPath);
                    imgPath.append(ActivationUtil.hash(((AdvModel) mAdvsInfo.advertisementModels.get(i)).verticalPic));
                    if (DEBUG) Log.i(TAG, "adsImageView . setImageBitmap pos == " + i + ";" + imgPath.toString());

                    File imageFile = new File(imgPath.toString());
                    // The file name must match the one downLoadAdvsPictures writes: the
                    // advertisement folder plus the hash of verticalPic.
                    if (!imageFile.exists() || !imageFile.isFile()) {
                        downLoadAdvsPictures();
                        mNumTag = 0;
                        return;
                    }
                    Bitmap bitMap = DownloadUtil.decodeBitmapFile(imgPath.toString());
                    BitmapDrawable bd = new BitmapDrawable(bitMap);
                    if (DEBUG && ("showAdvsView..." + "Bitmap:" + bitMap != null)) Log.i(TAG, "not null" + ".....file:" + imgPath.toString());
                    // Already decoded drawables are recycled so that a half-built list never
                    // reaches the adapter.
                    if (bitMap == null) {
                        downLoadAdvsPictures();
                        mNumTag = 0;
                        if ((mImageIds != null) && !mImageIds.isEmpty()) {
                            for (int j = 0; j < mImageIds.size(); j++) {
                                if ((((BitmapDrawable) mImageIds.get(j)).getBitmap() != null) && !((BitmapDrawable) mImageIds.get(j)).getBitmap().isRecycled())
                                    ((BitmapDrawable) mImageIds.get(j)).getBitmap().recycle();
                            }
                            mImageIds.clear();
                        }
                        return;
                    } else {
                        mImageIds.add(bd);
                    }
                    // The buffer is emptied after each model so the next path starts from the
                    // folder again.
                    imgPath.delete(0, imgPath.length());
                }
            }

            // A new adapter and click listener are set up on every build, so old handlers do not
            // outlive the drawable list they indexed.
            mHomepageAdvertisementGalleryAdapter = new AdvertisementGalleryAdapter(mContext, mImageIds);
            mHomepageAdvertisement = (AdvertisementGallery) mShopBodyForHomePage.findViewById(R.id.advertisement_gallery);
            mHomepageAdvertisement.setAdapter(mHomepageAdvertisementGalleryAdapter);
            // The gallery starts in the middle of the int range, and clicks map back to a model
            // with position % count. With 3 models, 1073741823 maps to 0.
            mHomepageAdvertisement.setSelection(Integer.MAX_VALUE / 2);
            mHomepageAdvertisement.setVisibility(VISIBLE);

            // setSelection(position) centres the tapped item before acting on it.
            mHomepageAdvertisement.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView parent, View view, int position, long id) {
                    int pos;
                    mHomepageAdvertisement.setSelection(position);
                    // The modulo assumes the adapter repeats the models; the model count cannot be
                    // 0 here because of the early return above.
                    pos = position % mAdvsInfo.advertisementModels.size();
                    if (DEBUG) Log.i(TAG, "adsImageView . onClick " + "pos == " + position % mAdvsInfo.advertisementModels.size());

                    if (MessageUtil.checkNetwork(mContext, true)) {
                        // Type "1" opens param as a page in the web body, type "2" opens book
                        // details with param as the book id, and type "3" does nothing.
                        if (((AdvModel) mAdvsInfo.advertisementModels.get(pos)).type.equals("1")) {
                            mLocalshopBodyWebView.loadUrl(((AdvModel) mAdvsInfo.advertisementModels.get(pos)).param.toString());
                            switchCurrentView(7, TAG_UNFOCUSED);
                            mCategoryListViewAdapter.setSelectedPosition(TAG_UNFOCUSED);
                        } else if (((AdvModel) mAdvsInfo.advertisementModels.get(pos)).type.equals("2")) {
                            Intent bookDetail = new Intent(mContext, BookDetailActivity.class);
                            bookDetail.putExtra("bookId", ((AdvModel) mAdvsInfo.advertisementModels.get(pos)).param);

                            if (DEBUG) Log.i(TAG, "adsImageView . onClick" + "advsInfo.advertisementModels.size()===" + mAdvsInfo.advertisementModels.size());
                            if (DEBUG) Log.i(TAG, "adsImageView . onClick" + "v.getTag()=====" + pos);
                            if (DEBUG) Log.i(TAG, "adsImageView . onClick" + "param=====" + ((AdvModel) mAdvsInfo.advertisementModels.get(pos)).param);
                            if (DEBUG) Log.i(TAG, "adsImageView . onClick" + "herpic=====" + ((AdvModel) mAdvsInfo.advertisementModels.get(pos)).horizontalPic);
                            if (DEBUG) Log.i(TAG, "adsImageView . onClick" + "kenpic=====" + ((AdvModel) mAdvsInfo.advertisementModels.get(pos)).verticalPic);
                            if (DEBUG) Log.i(TAG, "adsImageView . onClick" + "type=====" + ((AdvModel) mAdvsInfo.advertisementModels.get(pos)).type);

                            mContext.startActivity(bookDetail);
                        } else if (((AdvModel) mAdvsInfo.advertisementModels.get(pos)).type.equals("3")) {

                        }
                    }
                }

            });

            // The selected position is kept in mHomepageAdvertisementPosition.
            mHomepageAdvertisement.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView parent, View view, int position, long id) {
                    mHomepageAdvertisementPosition = position;
                }

                @Override
                public void onNothingSelected(AdapterView parent) {
                }
            });

            // The turning task starts only after the gallery has its adapter and listeners.
            runAdvsWidget();
        } catch (Exception e) {
            // Any failure while building hides the gallery rather than showing a partial one.
            mHomepageAdvertisement.setVisibility(GONE);
            e.printStackTrace();
        }
    }

    /**
     * Shows a view type: 0 home, 1 category grid (args is the strip index), 3 personal center
     * (args is the tab), 4 register, 6 search or 7 web page. A grid being left for another strip
     * position is saved first. Afterwards the head WebView is hidden only on the personal center,
     * the grid is reset unless type 1 is showing, old search data is dropped unless search is
     * showing, and mIsConfigChange is cleared. Other type values update the indices but leave the
     * children unchanged.
     */
    public void switchCurrentView(int viewType, int args) {
        if (DEBUG) Log.i(TAG, "...switch...viewType==" + viewType + ";args==" + args);
        LinearLayout.LayoutParams listviewLayoutParams;
        LinearLayout.LayoutParams headParams;
        LinearLayout.LayoutParams leftButtonParams;

        leftButtonParams = new LinearLayout.LayoutParams(160, LayoutParams.FILL_PARENT);
        leftButtonParams.gravity = Gravity.LEFT;
        headParams = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
        headParams.gravity = Gravity.TOP;
        listviewLayoutParams = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
        listviewLayoutParams.gravity = Gravity.TOP;
        // The body gets FILL_PARENT with weight 1, so it fills whatever space the head does not
        // use.
        listviewLayoutParams = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
        listviewLayoutParams.gravity = Gravity.FILL;
        listviewLayoutParams.weight = 1.0f;

        // mOldIndex changes only when the type changes, so repeated switches to the same type keep
        // the earlier value.
        if (mCurrentIndex != viewType) {
            mOldIndex = mCurrentIndex;
        }
        mCurrentIndex = viewType;
        // For example, on category 3, switching to the web page with TAG_UNFOCUSED saves category
        // 3 first, while switching to type 1 with args 3 saves nothing.
        if (mCurrentCategoryIndex > 0) {
            if (mCurrentCategoryIndex != args) {
                saveCashBookListInfo(mCurrentCategoryIndex);
            }
        }

        // Each case removes all children before adding its own, so at most one head and one body
        // are attached at a time.
        switch (viewType) {
            case 0 :
                mCurrentCategoryIndex = 0;
                this.removeAllViews();
                if (mCategoryListViewAdapter != null) {
                    mCategoryListViewAdapter.setSelectedPosition(0);
                }
                setOrientation(LinearLayout.VERTICAL);
                this.addView(mShopHeadView, 0, headParams);
                this.addView(mShopBodyForHomePage, 1, listviewLayoutParams);
                if (mIsConfigChange) showAdvsView();
                break;
            case 1 :
                mCurrentCategoryIndex = args;
                // The previous category's grid is emptied before the new one loads; it was already
                // saved above.
                resetPageData();

                String key = null;
                try {
                    // If catalogs is null or args is out of range, the exception leaves key null,
                    // and nothing is attached or requested.
                    key = mHomePageBookListInfo.catalogs.get(args).id;
                } catch (Exception e) {
                }
                if (key != null) {
                    if (isUseCashBooks(key)) {
                        if (DEBUG) Log.i(TAG, "$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$" + "used cash booklist in " + key);
                        // A cache hit goes through the handler, so showList runs only after this
                        // method has attached the grid body below.
                        Message msg = new Message();
                        msg.what = SHOW_CATEGORY_BOOKLIST_CONTENTS;
                        mHandler.sendMessage(msg);
                    } else {
                        mProgressDialog.show();
                        // A cache miss requests the page now held in mCurrentPageNo, which
                        // resetPageData or isUseCashBooks set to 1.
                        mGetBookListAction.requestBookList("0x1", mHomePageBookListInfo.catalogs.get(args).id, String.valueOf(mCurrentPageNo), PAGE_NUMBER_EACH);
                    }

                    this.removeAllViews();
                    setOrientation(LinearLayout.VERTICAL);
                    this.addView(mShopHeadView, 0, headParams);
                    this.addView(mShopBodyForBookList, 1, listviewLayoutParams);
                    if (mIsConfigChange) showAdvsView();
                }
                break;

            case 3 :// personalcenter
                mCurrentCategoryIndex = TAG_UNFOCUSED;
                mCategoryListViewAdapter.setSelectedPosition(mCurrentCategoryIndex);
                // The personal center is created on first use and shares this view's handler and
                // dialog, so its results reach handleMessage.
                if (mShopBodyForPersonalCenter == null) {
                    if (mPersonalCenter == null) {
                        mPersonalCenter = new PersonalCenter(mContext, mHandler, mProgressDialog);
                    }
                    mShopBodyForPersonalCenter = mPersonalCenter.getView();
                }
                this.removeAllViews();
                setOrientation(LinearLayout.VERTICAL);
                this.addView(mShopHeadView, 0, headParams);
                this.addView(mShopBodyForPersonalCenter, 1, listviewLayoutParams);
                if (mIsConfigChange) showAdvsView();
                // When arriving from another view type without a rotation, the personal center's
                // remembered tab is reset to TAG_UNFOCUSED before switchTabButton(args, ...)
                // selects the requested tab.
                if (!mIsConfigChange) {
                    if (mOldIndex != mCurrentIndex) {
                        mPersonalCenter.currentIndex = TAG_UNFOCUSED;
                    }
                    if (DEBUG) Log.i(TAG, "...personercenter...args====" + args);
                    if (DEBUG) Log.i(TAG, "...personercenter...personalCenter.currentIndex===" + mPersonalCenter.currentIndex);
                    mPersonalCenter.switchTabButton(args, mPersonalCenter.currentIndex);
                }
                break;

            case 4 :// register
                mCurrentCategoryIndex = TAG_UNFOCUSED;
                this.removeAllViews();
                // The register body is attached alone, without the shared head.
                this.addView(mShopBodyForRegisterMain, 0, listviewLayoutParams);
                if (mIsConfigChange) showAdvsView();
                break;

            case 6 :// search
                mCurrentCategoryIndex = TAG_UNFOCUSED;
                if (mCategoryListViewAdapter != null) mCategoryListViewAdapter.setSelectedPosition(mCurrentCategoryIndex);
                if (mShopBodyForSearch == null) {
                    if (mSearchPage == null) {
                        mSearchPage = new SearchPageView(mContext, mHandler, mProgressDialog);
                    }
                    mShopBodyForSearch = mSearchPage.getView();
                }
                this.removeAllViews();
                // The search grid always uses 5 columns, whatever the orientation.
                mSearchPage.setColumnsNumber(5);
                setOrientation(LinearLayout.VERTICAL);
                this.addView(mShopHeadView, 0, headParams);
                this.addView(mShopBodyForSearch, 1, listviewLayoutParams);
                if (mIsConfigChange) showAdvsView();
                break;

            case 7 :// webpage
                // The web body shows whatever page was loaded before or after this call; the
                // switch does not load anything itself.
                mCurrentCategoryIndex = TAG_UNFOCUSED;
                this.removeAllViews();
                setOrientation(LinearLayout.VERTICAL);
                this.addView(mShopHeadView, 0, headParams);
                this.addView(mShopBodyForWebView, 1, listviewLayoutParams);
                if (mIsConfigChange) showAdvsView();
                break;

        }
        // Only the personal center hides the head WebView; every other type shows it again.
        if (mCurrentIndex == 3) {
            mLocalshopHeadWebView.setVisibility(View.GONE);
        } else {
            mLocalshopHeadWebView.setVisibility(View.VISIBLE);
        }

        // Leaving the grid for any other type empties it, so a grid that was not saved above is
        // lost.
        if (mCurrentIndex != 1) resetPageData();

        // Old search results are dropped as soon as another body is shown.
        if ((mCurrentIndex != 6) && (mSearchPage != null)) mSearchPage.clearSearchUnUsedData();

        // Cleared last, so every showAdvsView rebuild above has already seen the rotation.
        mIsConfigChange = false;
    }
}
