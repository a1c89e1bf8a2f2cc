/*
 * Runs the main screen. Inside one content container it hosts three tab pages taken from
 * ViewPageManager: page 0 is a BookShelfView, page 1 a BookShopView and page 2 a ShopViewLocal.
 * Around them it manages a welcome splash, a search bar, a landscape ad WebView and a drag-tips
 * overlay window. onCreate builds the root view and both handlers. initMainView reads rootView,
 * mainHandler and workHandler, so it must run after onCreate. It then wires the header tabs,
 * registers the broadcast receiver and starts ActivationManager and NetDiskOperateService.
 * tabIndex decides which page receives searches, back-key handling and visibility changes.
 * onDestroy tears this down and may end the process.
 */
package com.dalralio.bookmanager.activity;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.android.pushservice.c_2;
import com.dalralio.R;
import com.dalralio.bookmanager.AppSettings2;
import com.dalralio.bookmanager.AppState;
import com.dalralio.bookmanager.UpdateCancelClickListener;
import com.dalralio.bookmanager.UpdateDownloadClickListener;
import com.dalralio.bookmanager.active.ActiveEvent;
import com.dalralio.bookmanager.active.ActiveStateListener;
import com.dalralio.bookmanager.active.ActivationManager;
import com.dalralio.bookmanager.config.ConfigManager;
import com.dalralio.bookmanager.folderlist.ViewPageManager;
import com.dalralio.bookmanager.netdisk.NetDiskOperateService;
import com.dalralio.bookmanager.push.MetaDataReader;
import com.dalralio.bookmanager.upgrade.UpdateWelcomeService;
import com.dalralio.bookmanager.upgrade.UpgradeManager;
import com.dalralio.bookmanager.upgrade.WebServiceClient;
import com.dalralio.bookmanager.view.ActionDialog;
import com.dalralio.bookmanager.view.BookShelfView;
import com.dalralio.bookmanager.view.BookShopView;
import com.dalralio.bookmanager.view.GuideView;
import com.dalralio.bookmanager.view.LayView;
import com.dalralio.bookmanager.view.ShelfBooksListView;
import com.dalralio.bookmanager.view.ViewMode;
import com.dalralio.bookmanager.view.WebShopView;
import com.dalralio.bookstore.activity.ShopViewLocal;
import com.dalralio.pdfreader.MessageUtil;
import com.dalralio.pdfreader.PdfReaderApplication;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Listener, runnable and receiver classes in this package use the package-private fields and the
 * static helpers that take the activity as a parameter, so renaming or narrowing them affects
 * those classes.
 */
public class MainActivity extends FatherActivity {

    /**
     * 0 is the bookshelf, 1 the network bookstore and 2 the local shop. These values also serve as
     * child indexes in contentContainer and as page indexes in viewPageManager.
     */
    int tabIndex = 0;
    static final String TAG = MainActivity.class.getSimpleName();
    ViewGroup rootView;
    private View searchLayout;
    private View scanTopView;
    private View classificationToastView;
    View bookshelfFlag;
    View networkFlag;
    /**
     * Loaded from AppSettings2.getDragTime and saved back after each showing. showDragTips runs
     * only while the count is at most 3, so a count starting at 0 allows showings at 0, 1, 2 and
     * 3, four in all across launches.
     */
    int dragTipsCount = 0;
    private ViewGroup contentContainer;
    /**
     * Guards the back key so one press runs the back handling only once. onKeyUp and
     * resetBackKeyPressed clear it, and onKeyDown also clears it whenever the window has focus.
     */
    boolean backKeyPressed;
    LayoutInflater inflater;
    ViewPageManager viewPageManager;
    WebView webView;
    View dragTipsView;
    View bookshelfLayout;
    View networkLayout;
    long resumeTime;
    Handler mainHandler;
    Handler workHandler;
    /**
     * Set once the ad page has finished loading. Before that, onConfigurationChanged leaves the
     * landscape ad's visibility alone.
     */
    boolean pageLoaded;
    /**
     * The last non-jump URL the ad WebView navigated to. When it is empty, updateWebView falls
     * back to AppState.getAdUrl(), and onAdPageError clears it so the next load uses that default.
     */
    String webUrl;
    long pauseTime;
    private IWXAPI wxApi;
    EditText searchEditText;
    /**
     * Read by doSearch. Every path that hides the search bar resets it to an empty string.
     */
    String searchKeyword;
    /**
     * Registered with the ActivationManager in initMainView, just before the manager is started.
     */
    ActiveStateListener activeListener = new MountStateListener(this);
    FrameLayout fansPanel;
    WebShopView fansView;
    private boolean menuKeyPressed;
    ImageView searchClearImageView;
    private boolean orientationLocked;
    View landscapeAdView;
    long lastTime;
    boolean unusedFlag;
    long startTime;
    View welcomeView;
    /**
     * Updated only when checkNetworkChange sees a real change: false if that change happened in
     * portrait, true if in landscape. onAdPageFinished shows the landscape ad only while this flag
     * and networkAvailable are both true.
     */
    boolean landscapeAdShown = true;
    /**
     * Mirrors networkConnected and is read by the ad visibility logic.
     */
    boolean networkAvailable;
    BroadcastReceiver connectivityReceiver;
    /**
     * Makes onResume post MainHandlerRunnable only on the first resume of this instance.
     */
    private boolean welcomeShown;

    /**
     * Called when the ad page finishes loading. Offline, it first tells updateWebView to hide the
     * ad. The ad layout becomes visible only when landscapeAdShown and networkAvailable are both
     * true and the current orientation is landscape; in every other case it is hidden. Setting
     * pageLoaded lets later orientation changes toggle the ad.
     */
    static void onAdPageFinished(MainActivity activity) {
        if (!activity.networkAvailable) {
            activity.updateWebView(LoadState.DisConnect);
        }
        if (activity.landscapeAdShown && activity.networkAvailable) {
            if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                activity.landscapeAdView.setVisibility(View.VISIBLE);
            }
            else {
                activity.landscapeAdView.setVisibility(View.GONE);
            }
        }
        else {
            activity.landscapeAdView.setVisibility(View.GONE);
        }
        activity.pageLoaded = true;
    }

    /**
     * Clears webUrl so the next normal load goes back to the default ad URL, then hides the ad
     * layout through the Error state.
     */
    static void onAdPageError(MainActivity activity) {
        activity.webUrl = null;
        activity.updateWebView(LoadState.Error);
    }

    /**
     * Builds everything that depends on the inflated root view and the two handlers. An inflated
     * ViewStub is replaced in the hierarchy by its layout, so the stub lookups here succeed only
     * on the first call for a given rootView.
     */
    static void initMainView(MainActivity activity) {
        View headView = ((ViewStub) activity.rootView.findViewById(R.id.mainview_head)).inflate();
        TextView networkText = (TextView) headView.findViewById(R.id.network_textview);
        // The network tab's label depends on the build flavour flag: network resources for the
        // public version, magazine mall otherwise.
        if (AppSettings2.publicVersion) {
            networkText.setText(R.string.networkres);
        }
        else {
            networkText.setText(R.string.magazinemall);
        }
        activity.bookshelfLayout = headView.findViewById(R.id.bookshelf_layout);
        activity.networkLayout = headView.findViewById(R.id.network_layout);
        activity.bookshelfFlag = headView.findViewById(R.id.bookshelf_flag);
        activity.networkFlag = headView.findViewById(R.id.network_flag);
        activity.bookshelfLayout.setOnClickListener(new BookshelfTabClickListener(activity));
        activity.networkLayout.setOnClickListener(new NetworkTabClickListener(activity));
        headView.findViewById(R.id.classfication_layout).setOnClickListener(new MainModeClickListener(activity));
        View topContent = headView.findViewById(R.id.topview_content_layout);
        headView.findViewById(R.id.topview_search_layout).setOnClickListener(
                new MainInvalidateClickListener(activity, topContent));
        // With this key mode, typing on the activity with no focused editor starts a local search.
        activity.setDefaultKeyMode(DEFAULT_KEYS_SEARCH_LOCAL);
        // The manager gets both the UI handler and the worker-thread handler. Search, resume and
        // destroy calls elsewhere go through this instance and check it for null, since it exists
        // only after this line.
        activity.activeTaskManager = ActivationManager.init(activity, activity.mainHandler, activity.workHandler);
        activity.updateScreenSize();
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        int shortSide;
        // Uses the shorter screen side so the result does not depend on orientation. Example: on
        // 1280x800 the short side is 800, and itemHeight is 800*193/911 = 169 after integer
        // division.
        if (dm.heightPixels < dm.widthPixels) {
            shortSide = dm.heightPixels;
        }
        else {
            shortSide = dm.widthPixels;
        }
        AppState.shortSide = shortSide;
        AppState.itemHeight = shortSide * 193 / 911;
        // The null check keeps repeated calls from registering the receiver twice. onDestroy
        // unregisters it and sets the field back to null.
        if (activity.connectivityReceiver == null) {
            IntentFilter filter = new IntentFilter();
            filter.addAction("android.net.wifi.WIFI_STATE_CHANGED");
            filter.addAction("android.net.wifi.STATE_CHANGE");
            filter.addAction("android.intent.action.SCREEN_ON");
            filter.addAction("android.intent.action.UMTS_CHANGED");
            // These custom actions arrive in the same receiver; handleAdUrl, for example, sends
            // "adjumpurlload".
            filter.addAction("adjumpurlload");
            filter.addAction("fansjumpurlload");
            filter.addAction("localview_unregister_open_page");
            filter.addAction("bookstore_recharge_action");
            activity.connectivityReceiver = new MainBroadcastReceiver(activity);
            activity.registerReceiver(activity.connectivityReceiver, filter);
        }
        // The page manager has to exist before the classification calls, initTabViews and
        // checkNetworkChange below, because all of them read its pages.
        activity.viewPageManager = new ViewPageManager(activity);
        // Restores the classification panel state that showClassification and hideClassification
        // persist in ConfigManager.
        if (ConfigManager.getInstance(activity).isClassificationOpen()) {
            activity.showClassification();
        }
        else {
            activity.hideClassification();
        }
        activity.initTabViews();
        // Runs after initTabViews so the pages it notifies already sit in the container.
        activity.checkNetworkChange();
        if (MessageUtil.needCheckUpdate(activity)) {
            // The update check runs five seconds later on the worker thread, not on the UI thread.
            activity.workHandler.postDelayed(new MainUpdateRunnable(activity), 5000L);
        }
        // The listener is registered before start so it gets events from the manager's first run.
        activity.activeTaskManager.registerListener(activity.activeListener);
        activity.activeTaskManager.start();
        // Page 1 is always cast to BookShopView here and elsewhere, so ViewPageManager must keep
        // that page order.
        BookShopView shopView = (BookShopView) activity.viewPageManager.getPage(1);
        shopView.refreshState();
        shopView.reload();

        // asks the user to install the build that matches this device
        AlertDialog dialog = new AlertDialog.Builder(activity).create();
        dialog.setTitle(R.string.dialog_tips);
        dialog.setButton(AlertDialog.BUTTON_NEUTRAL, activity.getText(R.string.ok),
                new InstallTipDismissListener(activity, dialog));
        // On the own channel, the tip appears only for models not on the blacklist. On the public
        // channel, it appears only for blacklisted models. Both cases also need
        // AppSettings2.needInstallTip to allow it. The tip is recorded as shown before the dialog
        // opens, so it counts as shown even if the user never taps the button.
        if (PdfReaderApplication.channel == PdfReaderApplication.ownChannel) {
            if (!AppSettings2.isBlacklistedModel(Build.MODEL) && AppSettings2.needInstallTip(activity)) {
                AppSettings2.markInstallTipShown(activity);
                dialog.setMessage(activity.getText(R.string.please_install_public));
                dialog.show();
            }
        }
        else if (PdfReaderApplication.channel == PdfReaderApplication.publicChannel
                && AppSettings2.isBlacklistedModel(Build.MODEL) && AppSettings2.needInstallTip(activity)) {
            AppSettings2.markInstallTipShown(activity);
            dialog.setMessage(activity.getText(R.string.please_install_own));
            dialog.show();
        }
        // Clears the net-disk flags left from an earlier run. onDestroy may set exit-pending again
        // if the service is still busy.
        NetDiskOperateService.setExitPending(false);
        AppState.netDiskSyncing = false;
        AppState.netDiskUploading = false;
        activity.updateDensityConfig();
        activity.dragTipsCount = AppSettings2.getDragTime(activity);
        activity.startService(new Intent(activity, NetDiskOperateService.class));

        // The landscape ad stays hidden until onAdPageFinished or a configuration change decides
        // to show it.
        activity.landscapeAdView = ((ViewStub) activity.rootView.findViewById(R.id.ad_layout_landscape)).inflate();
        if (activity.landscapeAdView != null) {
            activity.landscapeAdView.setVisibility(View.GONE);
        }
        activity.webView = (WebView) activity.landscapeAdView.findViewById(R.id.recentwebview_webview_landscape);
        activity.webView.setBackgroundColor(0);
        activity.webView.setInitialScale(100);
        activity.webView.setOnTouchListener(new AdTouchListener(activity));
        WebSettings settings = activity.webView.getSettings();
        settings.setSavePassword(true);
        settings.setSaveFormData(true);
        settings.setJavaScriptEnabled(true);
        settings.setUserAgentString(AppSettings2.getUserAgent(activity));
        settings.setLoadsImagesAutomatically(true);
        try {
            // Plugin state is set only when the SDK version is above 8. A LinkageError from that
            // call is swallowed, and the remaining settings are still applied.
            if (AppSettings2.getSdkVersion() > 8) {
                settings.setPluginState(WebSettings.PluginState.ON);
            }
        }
        catch (LinkageError e) {
            // plugin state is not available on this platform
        }
        settings.setJavaScriptCanOpenWindowsAutomatically(false);
        settings.setNavDump(false);
        settings.setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
        settings.setLightTouchEnabled(false);
        settings.setLoadWithOverviewMode(true);
        settings.setNeedInitialFocus(false);
        settings.setSupportMultipleWindows(true);
        settings.setCacheMode(0);
        activity.webView.setHorizontalScrollBarEnabled(false);
        activity.webView.setVerticalScrollBarEnabled(false);
        activity.webView.setScrollbarFadingEnabled(true);
        activity.webView.setScrollBarStyle(0);
        activity.webView.setDownloadListener(new AdDownloadListener(activity));
        activity.webView.setWebChromeClient(new AdChromeClient(activity));
        activity.webView.setWebViewClient(new AdWebViewClient(activity));
        // The first ad load uses webUrl, which is still empty at this point, so it falls back to
        // AppState.getAdUrl().
        activity.updateWebView(LoadState.Normal);
    }

    /**
     * Routes a URL the ad WebView is about to open. Jump URLs that AppSettings2 accepts are not
     * loaded in the banner: loading stops, the banner reloads its base page, and the URL is
     * broadcast as "adjumpurlload" under the same extra key, which the receiver registered in
     * initMainView listens for. Any other URL is kept in webUrl so later normal reloads return to
     * it.
     */
    static void handleAdUrl(MainActivity activity, WebView view, String url) {
        if (AppSettings2.isSupportedJumpUrl(url)) {
            view.stopLoading();
            activity.updateWebView(LoadState.Normal);
            Intent intent = new Intent("adjumpurlload");
            intent.putExtra("adjumpurlload", url);
            activity.sendBroadcast(intent);
        }
        else {
            activity.webUrl = url;
        }
    }

    /**
     * Builds the fans WebShopView and attaches it to the content layout only on the first call.
     * The handle view is clicked and a touch listener is set on the fans area at that point too.
     * Every call, including the first, pushes the current network state and marks the view ready
     * before loading the URL.
     */
    static void showFansPage(MainActivity activity, String url) {
        if (activity.fansView == null) {
            activity.fansView = new WebShopView(activity);
            activity.fansView.setPadding(10, 0, 10, 10);
            View fansArea = activity.rootView.findViewById(R.id.viewforfans);
            activity.fansPanel = (FrameLayout) fansArea;
            ((TextView) activity.findViewById(R.id.handle)).performClick();
            fansArea.setOnTouchListener(new FansTouchListener(activity));
            LinearLayout content = (LinearLayout) activity.rootView.findViewById(R.id.content);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            content.addView(activity.fansView, params);
        }
        boolean connected = MessageUtil.checkNetwork(activity, false);
        activity.fansView.onNetworkChanged(connected);
        activity.fansView.markReady();
        activity.fansView.loadShopUrl(url);
    }

    /**
     * Shows the upgrade dialog with the change log text. The download URLs are handed to
     * UpdateDownloadClickListener, and the cancel button gets its own listener.
     */
    static void showUpgradeDialog(MainActivity activity, String changeLog, String[] urls) {
        ActionDialog upgradeDialog = new ActionDialog(activity);
        upgradeDialog.setTitle(R.string.upgrade_find_msg);
        upgradeDialog.setContentLayout(R.layout.upgrade_dialog_content);
        ((TextView) upgradeDialog.findViewById(R.id.change_log)).setText(changeLog);
        upgradeDialog.setPositiveButton(R.string.to_update_now, new UpdateDownloadClickListener(activity, urls));
        upgradeDialog.setNegativeButton(R.string.not_update, new UpdateCancelClickListener(activity));
        upgradeDialog.show();
    }

    /**
     * Normal loads webUrl, or the default ad URL when webUrl is empty, and appends "&textsize="
     * with the pixel size of the weather text dimension. Because the parameter starts with '&',
     * the base URL is expected to carry a query already: "ad?a=1" with a 24 px size becomes
     * "ad?a=1&textsize=24". Error and DisConnect clear the history and hide the whole ad layout.
     * Any other state does nothing.
     */
    private void updateWebView(LoadState loadType) {
        if (webView != null) {
            if (LoadState.Normal == loadType) {
                String url = webUrl;
                if (TextUtils.isEmpty(url)) {
                    url = AppState.getAdUrl();
                }
                StringBuffer sb = new StringBuffer(url);
                sb.append("&textsize=").append(getResources().getDimensionPixelSize(R.dimen.weather_textsize));
                webView.loadUrl(sb.toString());
            }
            else if (LoadState.Error == loadType || LoadState.DisConnect == loadType) {
                webView.clearHistory();
                landscapeAdView.setVisibility(8);
            }
        }
    }

    /**
     * Refreshes the target page first: page 2 reloads its local shop and page 1 refreshes its
     * state. Then only the child whose index equals newTabIndex is made visible. An index with no
     * matching child hides every page.
     */
    final void showTab(int newTabIndex) {
        if (2 == newTabIndex) {
            ((ShopViewLocal) viewPageManager.getPage(2)).loadLocalShop();
        }
        else if (1 == newTabIndex) {
            ((BookShopView) viewPageManager.getPage(1)).refreshState();
        }

        for (int index = 0; index < contentContainer.getChildCount(); index++) {
            if (index == newTabIndex) {
                contentContainer.getChildAt(index).setVisibility(View.VISIBLE);
            }
            else {
                contentContainer.getChildAt(index).setVisibility(View.GONE);
            }
        }
    }

    /**
     * Clears the back-key guard and always returns false.
     */
    static boolean resetBackKeyPressed(MainActivity activity) {
        activity.backKeyPressed = false;
        return false;
    }

    /**
     * Stores the current width and height, which swap when the orientation changes, so
     * onConfigurationChanged calls this again.
     */
    final void updateScreenSize() {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        AppState.screenHeight = dm.heightPixels;
        AppState.screenWidth = dm.widthPixels;
    }

    /**
     * All three comparisons pass only when the width is under 768 pixels. A width of 720 sets the
     * dialog timeout and spacing, while 800 leaves them unchanged. Nothing here restores the
     * values when a later configuration is wider.
     */
    final void updateDensityConfig() {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        if (dm.widthPixels < 1024 && dm.widthPixels < 800 && dm.widthPixels < 768) {
            AppSettings2.defaultDialogTimeout = 19;
            AppSettings2.defaultSpacing = 11;
        }
    }

    /**
     * Selects the bookshelf tab. The search bar is closed and its search cleared. The bookshelf
     * header becomes unclickable while active and the network header clickable. The classification
     * icon shows the closed image when the panel is open and the open image otherwise.
     */
    static void switchToBookshelfTab(MainActivity activity) {
        activity.hideSearchLayout();

        activity.bookshelfFlag.setVisibility(View.VISIBLE);
        activity.networkFlag.setVisibility(View.INVISIBLE);

        activity.bookshelfLayout.setClickable(false);
        activity.networkLayout.setClickable(true);

        ImageView classificationImg = (ImageView) activity.rootView.findViewById(R.id.classfication_imageview);
        if (activity.isClassificationOpen()) {
            classificationImg.setImageResource(R.drawable.classfication_image_closed);
        }
        else {
            classificationImg.setImageResource(R.drawable.classfication_image_open);
        }
        activity.tabIndex = 0;
        activity.showTab(activity.tabIndex);
    }

    /**
     * Removes the splash view if it is still attached. It then releases the portrait lock that
     * onCreate requested, whether or not a splash view was present.
     */
    final void removeWelcome() {
        if (welcomeView != null) {
            welcomeView.setVisibility(View.GONE);
            rootView.removeView(welcomeView);
            welcomeView = null;
        }
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
    }

    /**
     * Shows the drag hint at most once per process, through the static dragTipsShown flag, and
     * only while the saved count allows it. The hint is a separate window added through
     * WindowManager rather than a child of rootView, which is why dispatchTouchEvent and onDestroy
     * remove it explicitly. Nothing happens when page 0 or its list view is missing.
     */
    static void showDragTips(MainActivity activity) {
        if (!AppSettings2.dragTipsShown && activity.dragTipsCount <= 3) {
            AppSettings2.dragTipsShown = true;
            activity.dragTipsCount++;
            int[] location = new int[2];
            BookShelfView shelfView = (BookShelfView) activity.viewPageManager.getPages().get(0);
            if (shelfView != null) {
                ShelfBooksListView listView = shelfView.getBooksListView();
                if (listView != null) {
                    Rect rect = new Rect();
                    shelfView.getClassificationView().getGlobalVisibleRect(rect);
                    listView.getLocationInWindow(location);
                    // full-screen overlay window above the shelf
                    WindowManager.LayoutParams params = new WindowManager.LayoutParams();
                    params.x = 0;
                    params.y = 0;
                    params.gravity = 51;
                    params.width = -1;
                    params.height = -1;
                    params.flags = 408;
                    params.format = -3;
                    params.windowAnimations = android.R.anim.slide_in_left;
                    activity.dragTipsView = activity.inflater.inflate(R.layout.dragtips, null);
                    ImageView tipsImage = (ImageView) activity.dragTipsView.findViewById(R.id.tipsfordragimageview);
                    // Any language type other than 0 gets the English hint image.
                    if (AppState.getLanguageType(activity) != 0) {
                        tipsImage.setImageResource(R.drawable.tipsfordrag_en);
                    }
                    else {
                        tipsImage.setImageResource(R.drawable.tipsfordrag);
                    }
                    RelativeLayout.LayoutParams tipsParams = new RelativeLayout.LayoutParams(-2, -2);
                    // The hint sits 80 px right of the list's left edge in the window, so a list
                    // starting at x=0 places it at 80 px, with a fixed top margin of 180 px.
                    tipsParams.leftMargin = location[0] + 80;
                    tipsParams.topMargin = 180;
                    tipsImage.setLayoutParams(tipsParams);
                    new LinearLayout.LayoutParams(-2, -2).topMargin = rect.top + 80;
                    new LinearLayout.LayoutParams(-2, -2).topMargin = rect.top + 90;
                    activity.getWindowManager().addView(activity.dragTipsView, params);
                    // The count is saved only after the window is added, so an attempt that never
                    // reaches addView does not use up a showing.
                    AppSettings2.saveDragTime(activity, activity.dragTipsCount);
                }
            }
        }
    }

    /**
     * Acts only when the connection state differs from the last one seen. networkConnected starts
     * as false, so an activity that starts offline pushes nothing to the pages. A change updates
     * the bookshelf, the ad and both shop pages.
     */
    final void checkNetworkChange() {
        final boolean connected = MessageUtil.checkNetwork(this, false);
        if (networkConnected != connected) {
            networkConnected = connected;
            ((BookShelfView) viewPageManager.getPage(0)).onNetworkChanged(connected);
            networkAvailable = connected;
            // When the ad views exist, the current orientation sets landscapeAdShown. Connecting
            // makes the WebView visible and reloads the ad; disconnecting hides both the WebView
            // and the ad layout.
            if (landscapeAdView != null && webView != null) {
                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                    landscapeAdShown = false;
                }
                else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    landscapeAdShown = true;
                }
                if (connected) {
                    webView.setVisibility(View.VISIBLE);
                    updateWebView(LoadState.Normal);
                }
                else {
                    webView.setVisibility(View.GONE);
                    landscapeAdView.setVisibility(8);
                }
            }
            ((BookShopView) viewPageManager.getPage(1)).setNetworkConnected(connected);
            ((ShopViewLocal) viewPageManager.getPage(2)).netWorkChange(connected);
        }
    }

    /**
     * The last network state seen by checkNetworkChange; networkAvailable is kept equal to it.
     */
    boolean networkConnected;

    /**
     * Hides the bookshelf's classification panel, switches the header icon to the open image and
     * saves the closed state in ConfigManager so the next initMainView restores it.
     */
    final void hideClassification() {
        // 收起分类列表
        BookShelfView vPage = (BookShelfView) viewPageManager.getPage(0);
        vPage.setClassificationOpen(false);

        ImageView classificationImg = (ImageView) rootView.findViewById(R.id.classfication_imageview);

        vPage.getClassificationView().setVisibility(View.GONE);
        classificationImg.setImageResource(R.drawable.classfication_image_open);

        vPage.setClassificationOpen(false);
        ConfigManager.getInstance(this).setClassificationOpen(false);
    }

    /**
     * Shows the icon for the current tab. A tabIndex outside 0 to 2 leaves the icon unchanged.
     */
    private void updateSearchTypeIcon() {
        ImageView searchTypeIcon = (ImageView) searchLayout.findViewById(R.id.search_type_imageview);
        switch (tabIndex) {
            case 0:
                searchTypeIcon.setImageResource(R.drawable.myshelftype);
                break;

            case 1:
                searchTypeIcon.setImageResource(R.drawable.networkrestype);
                break;

            case 2:
                searchTypeIcon.setImageResource(R.drawable.magzinestoretype);
                break;
            default:
                break;
        }

    }

    /**
     * An empty search string is passed to the manager to drop the current filter. The null check
     * covers calls made before initMainView creates the manager.
     */
    final void clearSearch() {
        if (activeTaskManager != null) {
            activeTaskManager.search("");
        }
        hideSoftInput();
    }

    /**
     * Every tab needs a keyword of at least two characters: "a" only shows the length tip, while
     * "ab" searches. Tab 0 filters through the activation manager and hides the keyboard in both
     * branches. Tabs 1 and 2 hide it only for a valid keyword and clear the manager's filter,
     * since their search runs inside the shop page.
     */
    static void doSearch(MainActivity activity) {
        if (activity.tabIndex == 0) {
            if (!TextUtils.isEmpty(activity.searchKeyword) && 2 <= activity.searchKeyword.length()) {
                if (activity.activeTaskManager != null) {
                    activity.activeTaskManager.search(activity.searchKeyword);
                }
            }
            else {
                activity.showSearchLengthTip();
            }
            activity.hideSoftInput();
        }
        else if (2 == activity.tabIndex) {
            if (!TextUtils.isEmpty(activity.searchKeyword) && 2 <= activity.searchKeyword.length()) {
                ShopViewLocal localShop = (ShopViewLocal) activity.viewPageManager.getPage(2);
                if (localShop != null) {
                    localShop.switchCurrentView(6, -1);
                    localShop.searchIssueByKey(activity.searchKeyword);
                }
                if (activity.activeTaskManager != null) {
                    activity.activeTaskManager.search("");
                }
                activity.hideSoftInput();
            }
            else {
                activity.showSearchLengthTip();
            }
        }
        else if (1 == activity.tabIndex) {
            if (!TextUtils.isEmpty(activity.searchKeyword) && 2 <= activity.searchKeyword.length()) {
                BookShopView shop = (BookShopView) activity.viewPageManager.getPage(1);
                if (shop != null) {
                    String keyword = activity.searchKeyword;
                    try {
                        // URLEncoder turns spaces into '+' and escapes non-ASCII as UTF-8 bytes,
                        // so "a b" becomes "a+b". If UTF-8 is unavailable, the raw keyword is used
                        // as is.
                        keyword = URLEncoder.encode(keyword, "UTF-8");
                    }
                    catch (UnsupportedEncodingException e) {
                        // keep the raw keyword
                    }
                    shop.loadWebShopUrl(AppState.getSearchUrl() + "?wd=" + keyword);
                }
                if (activity.activeTaskManager != null) {
                    activity.activeTaskManager.search("");
                }
                activity.hideSoftInput();
            }
            else {
                activity.showSearchLengthTip();
            }
        }
    }

    /**
     * Shows the toast used when a search keyword is too short.
     */
    final void showSearchLengthTip() {
        AppState.showToast(this, getResources().getString(R.string.websearchlenth_small));
    }

    ActivationManager activeTaskManager;

    /**
     * Inflates the search bar stub, which can happen only once; every caller checks searchLayout
     * for null first. The text watcher gets the search button, and the Enter key, search button
     * and clear icon each get their own listener.
     */
    private void initSearchLayout() {
        searchLayout = ((ViewStub) rootView.findViewById(R.id.search_layout)).inflate();
        updateSearchTypeIcon();
        Button searchBtn = (Button) searchLayout.findViewById(R.id.search_control);
        searchEditText = (EditText) searchLayout.findViewById(R.id.search_content_edittext);
        searchEditText.addTextChangedListener(new MainSearchTextWatcher(this, searchBtn));
        searchEditText.setOnKeyListener(new MainEnterKeyListener(this));
        searchBtn.setOnClickListener(new MainSearchClickListener(this));
        searchClearImageView = (ImageView) searchLayout.findViewById(R.id.search_content_right_imageview);
        searchClearImageView.setOnClickListener(new MainClearClickListener(this));
    }

    /**
     * The soft keyboard can only be hidden through the token of a focused view, so nothing happens
     * when no view has focus.
     */
    final void hideSoftInput() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        View focusView = getCurrentFocus();
        if (focusView != null) {
            imm.hideSoftInputFromWindow(focusView.getWindowToken(), 0);
        }
    }

    /**
     * Does nothing unless the search bar exists and is visible. Otherwise it hides the bar,
     * empties the keyword and the edit text, and clears the search filter.
     */
    final void hideSearchLayout() {
        if (searchLayout != null && searchLayout.getVisibility() == View.VISIBLE) {
            searchLayout.setVisibility(View.GONE);
            searchKeyword = "";
            searchEditText.setText(searchKeyword);
            clearSearch();
            clearSearch();
        }
    }

    /**
     * In the public version the network tab is page 1 and opens the search bar, inflating it on
     * first use. Otherwise it is page 2 and the search bar stays closed. The header flags and
     * clickability are the reverse of switchToBookshelfTab.
     */
    final void switchToNetworkTab() {
        hideSearchLayout();

        bookshelfFlag.setVisibility(View.INVISIBLE);
        networkFlag.setVisibility(View.VISIBLE);

        bookshelfLayout.setClickable(true);
        networkLayout.setClickable(false);

        ImageView classificationImg = (ImageView) rootView.findViewById(R.id.classfication_imageview);

        if (AppSettings2.publicVersion) {
            classificationImg.setImageResource(R.drawable.net_index_icon);
            tabIndex = 1;
            if (searchLayout == null)
                initSearchLayout();
            else if (View.GONE == searchLayout.getVisibility())
                searchLayout.setVisibility(View.VISIBLE);

            updateSearchTypeIcon();

        }
        else {
            classificationImg.setImageResource(R.drawable.store_login_icon);
            tabIndex = 2;
        }

        showTab(tabIndex);
    }

    /**
     * When GuideView.shouldShow allows it, the guide is laid over the root view and the splash is
     * left for GuideFinishListener to handle. Otherwise the splash is removed at once. In both
     * cases the launch is recorded.
     */
    static void showGuide(MainActivity activity) {
        if (GuideView.shouldShow(activity)) {
            GuideView guideView = new GuideView(activity);
            activity.rootView.addView(guideView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT));
            guideView.setOnFinishListener(new GuideFinishListener(activity, guideView));
        }
        else {
            activity.removeWelcome();
        }
        AppState.markLaunched(activity);
    }

    /**
     * Adds the pages to the container only when it is empty, so later calls just reset visibility.
     * Tabs 0 and 1 reach children 0 to 2, so at least three pages are expected. With tabIndex 2
     * the existing visibilities are left unchanged.
     */
    final void initTabViews() {
        if (contentContainer.getChildCount() == 0) {
            for (int i = 0; i < viewPageManager.getPages().size(); i++) {
                contentContainer.addView((View) viewPageManager.getPages().get(i),
                        new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.MATCH_PARENT));
            }
        }
        if (tabIndex == 0) {
            contentContainer.getChildAt(0).setVisibility(View.VISIBLE);
            contentContainer.getChildAt(1).setVisibility(View.GONE);
            contentContainer.getChildAt(2).setVisibility(View.GONE);
        }
        else if (1 == tabIndex) {
            contentContainer.getChildAt(0).setVisibility(View.GONE);
            contentContainer.getChildAt(1).setVisibility(View.VISIBLE);
            contentContainer.getChildAt(2).setVisibility(View.GONE);
        }
    }

    /**
     * Marks the activity as no longer freshly created, so later onResume calls take the resume
     * path, and always returns false.
     */
    static boolean clearCreatedFlag(MainActivity activity) {
        activity.created = false;
        return false;
    }

    /**
     * Deletes the local shop's cache files, but only in the non-public version.
     */
    final void clearLocalCache() {
        if (!AppSettings2.publicVersion) {
            ((ShopViewLocal) viewPageManager.getPage(2)).delCashFile();
        }
    }

    /**
     * Builds the progress text by appending the number and ")" to the scanning string, so a
     * progress of 42 ends in "42)".
     */
    public final void showScanProgress(int progressValue) {
        ((TextView) rootView.findViewById(R.id.intelligent_scan_tips_textview)).setText(getResources().getString(
                R.string.scanning_tip4)
                + progressValue + ")");

        ((TextView) rootView.findViewById(R.id.intelligent_scan_textview)).setText(R.string.scanning_tip3);
    }

    /**
     * Folder mode hides the main view and shows the scan header, inflating it and wiring its
     * switch button only the first time. Shelf mode reverses this using the header inflated
     * earlier.
     */
    public final void setViewMode(ViewMode mode) {
        View mainShow = rootView.findViewById(R.id.mainview_main_show);
        if (mode == ViewMode.Shelf) {
            mainShow.setVisibility(View.VISIBLE);
            scanTopView.setVisibility(View.GONE);

        }
        else if (mode == ViewMode.Folder) {
            mainShow.setVisibility(View.GONE);
            if (scanTopView == null) {
                ViewStub scanStub = (ViewStub) rootView.findViewById(R.id.intelligent_scan_top_view_layout);
                scanTopView = scanStub.inflate();

                View viewButton = scanTopView.findViewById(R.id.switcher_result_local);
                TextView scanFlag = (TextView) rootView.findViewById(R.id.intelligent_scan_textview);
                viewButton.setOnClickListener(new MainScanButtonListener(this, scanFlag));
            }
            else {
                scanTopView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Relies on isShown, which is true only when the panel and all of its ancestors are visible.
     * While the bookshelf page is hidden, the panel therefore reports closed.
     */
    public final boolean isClassificationOpen() {
        return ((BookShelfView) viewPageManager.getPage(0)).getClassificationView().isShown();
    }

    public final void showClassification() {
        // 展开分类列表
        BookShelfView vPage = (BookShelfView) viewPageManager.getPage(0);
        vPage.setClassificationOpen(true);

        ImageView classificationImg = (ImageView) rootView.findViewById(R.id.classfication_imageview);

        vPage.getClassificationView().setVisibility(View.VISIBLE);
        classificationImg.setImageResource(R.drawable.classfication_image_closed);

        vPage.setClassificationOpen(true);
        ConfigManager.getInstance(this).setClassificationOpen(true);
    }

    /**
     * Flips the panel using the isShown-based state above, so the same view rules apply.
     */
    public final void toggleClassification() {
        if (isClassificationOpen()) {
            hideClassification();
        }
        else {
            showClassification();
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean isStop = super.dispatchKeyEvent(event);
        return isStop;
    }

    /**
     * The first touch-down while the drag hint is shown removes the overlay and is consumed, so it
     * never reaches the screen underneath. Every other event is dispatched normally.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        boolean isStop = false;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // any touch dismisses the drag tips overlay
                if (dragTipsView != null) {
                    getWindowManager().removeView(dragTipsView);
                    dragTipsView = null;
                    isStop = true;
                }
                break;

            default:
                break;
        }

        if (!isStop) {
            isStop = super.dispatchTouchEvent(event);
        }
        return isStop;
    }

    /**
     * Inflates the classification toast stub on first request and returns the same view
     * afterwards.
     */
    public final View getClassificationToastView() {
        if (classificationToastView == null) {
            ViewStub toastStub = (ViewStub) rootView.findViewById(R.id.classificationtoastimageView);
            classificationToastView = toastStub.inflate();
        }
        return classificationToastView;
    }

    /**
     * Sets both scan text views back to their idle strings.
     */
    public final void showIntelligentScanText() {
        ((TextView) rootView.findViewById(R.id.intelligent_scan_textview)).setText(R.string.intelligent_scan);
        ((TextView) rootView.findViewById(R.id.intelligent_scan_tips_textview)).setText(R.string.local_browse);
    }

    /**
     * Set by finish() so onDestroy knows whether it still needs to call finish itself.
     */
    private boolean finishing;

    @Override
    public void finish() {
        finishing = true;
        super.finish();
    }

    /**
     * The first call inflates the bar, which shows it. Later calls alternate between hiding it,
     * which empties the keyword and filter, and showing it again with the icon for the current
     * tab.
     */
    public final void toggleSearchLayout() {
        if (searchLayout == null) {
            initSearchLayout();
            updateSearchTypeIcon();
        }
        else {
            if (searchLayout.getVisibility() == View.VISIBLE) {
                searchLayout.setVisibility(View.GONE);
                searchKeyword = "";
                searchEditText.setText(searchKeyword);
                clearSearch();
            }
            else if (View.GONE == searchLayout.getVisibility()) {
                searchLayout.setVisibility(View.VISIBLE);
                updateSearchTypeIcon();
            }
        }
    }

    /**
     * Same hiding as hideSearchLayout, except the filter is cleared before the edit text is
     * emptied.
     */
    public final void hideSearchLayoutIfShown() {
        if (searchLayout != null && searchLayout.getVisibility() == View.VISIBLE) {
            searchLayout.setVisibility(View.GONE);
            searchKeyword = "";
            clearSearch();
            searchEditText.setText(searchKeyword);
        }
    }

    /**
     * Refreshes the screen size and spacing values and forwards the new configuration to every
     * page. Once the ad page has loaded, portrait hides the ad, while landscape shows it only with
     * a network connection.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        updateScreenSize();
        updateDensityConfig();
        if (viewPageManager != null) {
            ArrayList<LayView> list = viewPageManager.getPages();
            for (int i = 0; i < list.size(); i++) {
                LayView layView = list.get(i);
                layView.onConfigurationChanged(newConfig);
            }
        }
        if (pageLoaded && !orientationLocked) {
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                landscapeAdView.setVisibility(8);
            }
            else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                if (networkAvailable) {
                    landscapeAdView.setVisibility(0);
                }
            }
        }
    }

    /**
     * Locks portrait while the splash is up; removeWelcome releases it. The worker HandlerThread
     * started here has its looper quit in onDestroy.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (AppSettings2.isUpgradeNeeded) {
            finish();
        }
        WebServiceClient.getInstance().setContext(this);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        mainHandler = new MainHandler(this);
        HandlerThread ht = new HandlerThread("HandlerThread");
        ht.start();
        workHandler = new WorkHandler(ht.getLooper(), this);
        inflater = LayoutInflater.from(this);
        rootView = (ViewGroup) inflater.inflate(R.layout.mainview, null);
        welcomeView = rootView.findViewById(R.id.welcome_view);
        String version = AppState.getVersionName(this, true);
        ((TextView) welcomeView.findViewById(R.id.welcome_version)).setText(version);
        // When an active downloaded welcome image exists, it replaces the large logo with the
        // small one. The image is scaled by the screen's short side divided by 800, plus a 120 px
        // bottom band. Example: on 1080x1920 the ratio is 1.35, so a 400x300 image becomes 540
        // wide and 405+120=525 high, with the image kept above the 120 px padding.
        if (UpdateWelcomeService.isWelcomeActive(this)) {
            Bitmap bitmap = UpdateWelcomeService.loadWelcomeBitmap(this);
            if (bitmap != null) {
                View logoView = welcomeView.findViewById(R.id.welcome_logo);
                View logoSmall = welcomeView.findViewById(R.id.welcome_logo_small);
                logoView.setVisibility(View.GONE);
                logoSmall.setVisibility(View.VISIBLE);
                ((TextView) logoSmall.findViewById(R.id.welcome_version)).setText(version);
                int imgWidth = bitmap.getWidth();
                int imgHeight = bitmap.getHeight();
                ImageView netPic = (ImageView) welcomeView.findViewById(R.id.welcome_net_pic);
                UpdateWelcomeService.loadScreenSize(this);
                // scale to screen, basing on a short side of 800
                int imgBottomMargin = 120;
                float ratio = (float) Math.min(UpdateWelcomeService.screenWidth, UpdateWelcomeService.screenHeight)
                        / 800.0f;
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) netPic.getLayoutParams();
                params.width = (int) (imgWidth * ratio);
                params.height = (int) (imgHeight * ratio) + imgBottomMargin;
                netPic.setLayoutParams(params);
                netPic.setPadding(0, 0, 0, imgBottomMargin);
                netPic.setImageBitmap(bitmap);
            }
        }
        contentContainer = (ViewGroup) rootView.findViewById(R.id.mainview_content);
        setContentView(rootView);
        // Lets the first onResume know that initialisation is still pending.
        created = true;
        MessageUtil.init(this);
        // 推送
        c_2.a(this.getApplicationContext(), 0,
                MetaDataReader.readMetaData(this, "api_key"));
        // The tag list holds the device model, the brand and one of two resource strings chosen by
        // whether the model is on the blacklist.
        List<String> tags = new ArrayList<String>();
        tags.add(android.os.Build.MODEL);
        tags.add(Build.BRAND);

        if (AppSettings2.isBlacklistedModel(android.os.Build.MODEL))
            tags.add(getResources().getString(R.string.push_tag_own_machine));
        else
            tags.add(getResources().getString(R.string.push_tag_not_own_machine));

        c_2.a(this.getApplicationContext(), tags);
        wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
        wxApi.registerApp("YOUR_WECHAT_APP_ID");
    }

    boolean created;

    /**
     * Returning false keeps the options menu from being shown.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return false;
    }

    /**
     * The drag-hint window is removed even when an upgrade is pending. After that, a pending
     * upgrade skips the rest of the teardown. Otherwise notifications are cancelled, the receiver
     * is unregistered, the activation manager is stopped and destroyed, and the worker looper is
     * quit.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (dragTipsView != null) {
            getWindowManager().removeViewImmediate(dragTipsView);
            dragTipsView = null;
        }

        if (AppSettings2.isUpgradeNeeded) {
            return ;
        }
        NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        nm.cancelAll();

        if (connectivityReceiver != null) {
            unregisterReceiver(connectivityReceiver);
            connectivityReceiver = null;
        }

        if (activeTaskManager != null) {
            activeTaskManager.stopManagingObserver(null);
        }
        ActivationManager.destroy();

        if (!finishing) {
            finishing = true;
            finish();
        }

        UpgradeManager.instance = null;
        workHandler.getLooper().quit();

        // While the net-disk service is busy, only an exit-pending flag is set. When idle, the
        // service is stopped, background processes for that package are killed, and the process
        // ends itself.
        if (NetDiskOperateService.isBusy()) {
            NetDiskOperateService.setExitPending(true);
        }
        else {
            NetDiskOperateService.stopWork();
            ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
            am.killBackgroundProcesses("com.dalralio");
            android.os.Process.killProcess(android.os.Process.myPid());
        }

    }

    /**
     * The menu key is handled once per press, since menuKeyPressed is cleared in onKeyUp, and only
     * the shown bookshelf page gets it. isStop stays false, so the default handling also runs. The
     * back key passes through the guard and then through, in order: search bar, fans panel, the
     * current tab's page, and finally the exit dialog.
     */
    @Override
    public boolean onKeyDown(final int keyCode, KeyEvent event) {
        boolean isStop = false;
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            if (!menuKeyPressed) {
                menuKeyPressed = true;
                if (tabIndex == 0) {
                    if (viewPageManager != null) {
                        View activeview = (View) viewPageManager.getPage(0);
                        if (activeview != null) {
                            if (activeview.isShown())
                                ((BookShelfView) activeview).handleKeyEvent(keyCode, event);
                        }
                    }
                }
            }
        }
        else if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (hasWindowFocus()) {
                if (backKeyPressed)
                    backKeyPressed = false;
            }
            if (!backKeyPressed) {
                backKeyPressed = true;
                boolean searchShown = false;

                // Outside tab 1, a visible search bar takes the back key and is closed. On tab 1
                // the bar stays open and the key goes on to the pages.
                if (1 == tabIndex) {
                    searchShown = false;
                }
                else {
                    if (searchLayout != null && searchLayout.getVisibility() == View.VISIBLE) {
                        searchShown = true;
                        clearSearch();
                        hideSearchLayoutIfShown();
                    }
                }

                if (!searchShown) {
                    // When the fans panel is visible and its view is shown, that view handles the
                    // key first. If it does not consume it, the handle is clicked and the key is
                    // consumed.
                    if (fansPanel != null && fansPanel.getVisibility() == View.VISIBLE) {
                        if (fansView != null && fansView.isShown()) {
                            isStop = fansView.onKeyEvent(keyCode, event);
                            if (!isStop) {
                                TextView handle = (TextView) findViewById(R.id.handle);
                                if (handle != null)
                                    handle.performClick();
                                return true;
                            }
                        }
                    }
                    else {
                        if (tabIndex == 0) {
                            if (viewPageManager != null) {
                                View activeview = (View) viewPageManager.getPage(0);
                                if (activeview != null) {
                                    if (activeview.isShown())
                                        isStop = ((BookShelfView) activeview).handleKeyEvent(keyCode, event);
                                }
                            }
                        }
                        else if (1 == tabIndex && (viewPageManager != null)) {
                            BookShopView shop = (BookShopView) viewPageManager.getPage(1);
                            isStop = shop.handleKeyEvent(keyCode, event);
                        }
                        else if (2 == tabIndex && (viewPageManager != null)) {
                            // On tab 2 a shown bookstore page handles back first. If it does not
                            // consume it, the local shop is shown again and the network tab is
                            // reselected.
                            ShopViewLocal localShop = (ShopViewLocal) viewPageManager.getPage(2);

                            BookShopView shop = (BookShopView) viewPageManager.getPage(1);
                            if (shop.isShown()) {
                                isStop = shop.handleKeyEvent(keyCode, event);
                                if (!isStop) {
                                    shop.setVisibility(View.GONE);
                                    localShop.setVisibility(View.VISIBLE);
                                    localShop.switchCurrentView(0, 0);
                                    switchToNetworkTab();
                                    return true;
                                }
                            }
                            else {
                                isStop = localShop.setKeyEvent(keyCode, event);
                            }
                        }
                    }
                    // Reached when no page consumed the key. In the public version, active
                    // downloads add a note to the exit message.
                    if (!isStop) {
                        ActionDialog newDialog = new ActionDialog(this);
                        newDialog.setTitle(R.string.dialog_tips);
                        newDialog.setMessage(getText(R.string.app_exit));
                        int count = ActivationManager.getInstance().getDownloadingCount();
                        if (count > 0) {
                            String content = getText(R.string.downloading_exit).toString();
                            if (AppSettings2.publicVersion) {
                                newDialog.setMessage(getText(R.string.app_exit) + "\n" + content);
                            }
                        }
                        newDialog.setPositiveButton(R.string.ok, new ExitConfirmListener(this));
                        newDialog.setNegativeButton(R.string.cancel, new ExitCancelListener(this));
                        newDialog.show();

                        isStop = true;
                    }

                }
                else {
                    // A repeat back event while the guard is still set is consumed without any
                    // action.
                    isStop = true;
                }
            }
        }
        if (!isStop) {
            isStop = super.onKeyDown(keyCode, event);
        }
        return isStop;
    }

    /**
     * Action strings compared against incoming intents in onNewIntent.
     */
    static final String MESSAGE_RECEIVED_ACTION = "com.baiud.pushdemo.action.MESSAGE";
    static final String LOGIN_ACTION = "com.baidu.pushdemo.action.LOGIN";

    /**
     * Releases the menu and back guards on key-up so the next press is handled again.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            menuKeyPressed = false;
        }
        else if (keyCode == KeyEvent.KEYCODE_BACK) {
            backKeyPressed = false;
        }

        boolean isStop = super.onKeyUp(keyCode, event);
        return isStop;
    }

    /**
     * For a bind response, an error code that is absent reads as 0 and counts as success. The
     * appid, channel_id and user_id values from "response_params" are then saved to the default
     * SharedPreferences, and a JSON parse failure logs and returns without saving. A login intent
     * passes its access token on, a message intent is shown in a dialog, and any other intent is
     * only logged.
     */
    @Override
    protected void onNewIntent(Intent intent1) {
        super.onNewIntent(intent1);
        String action = intent1.getAction();

        if ("bccsclient.action.RESPONSE".equals(action)) {
            String method = intent1.getStringExtra("method");
            if ("method_bind".equals(method)) {
                int error_code = intent1.getIntExtra("errcode", 0);
                if (error_code == 0) {
                    String response_string = intent1.getStringExtra("content");
                    String appid = "";
                    String channelId = "";
                    String userId = "";
                    try {
                        JSONObject content = new JSONObject(response_string);
                        JSONObject jo = content.getJSONObject("response_params");
                        appid = jo.getString("appid");
                        channelId = jo.getString("channel_id");
                        userId = jo.getString("user_id");
                    }
                    catch (JSONException e) {
                        com.baidu.android.a.a.a_2.d(TAG, "Parse bind json infos error: " + e);
                        return;
                    }
                    SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
                    SharedPreferences.Editor editor = sp.edit();
                    editor.putString("appid", appid);
                    editor.putString("channel_id", channelId);
                    editor.putString("user_id", userId);
                    editor.commit();
                }
                else if (error_code == 30607) {
                    com.baidu.android.a.a.a_2.b("Bind Fail", "update channel token-----!");
                }
            }
        }
        else if (LOGIN_ACTION.equals(action)) {
            String accessToken = intent1.getStringExtra("access_token");
            c_2.a(getApplicationContext(), 1, accessToken);
        }
        else if (MESSAGE_RECEIVED_ACTION.equals(action)) {
            String messge = intent1.getStringExtra("message");
            com.baidu.android.a.a.a_2.d(TAG, "Receive message from server:\n\t" + messge);
            // A message that parses as JSON is shown re-indented with four spaces; anything else
            // is shown as received.
            try {
                JSONObject jsonObject = new JSONObject(messge);
                messge = jsonObject.toString(4);
            }
            catch (final JSONException e) {
                com.baidu.android.a.a.a_2.b(TAG, "Parse message json exception.");
            }
            final String showMsg = "Receive message from server:\n\t" + messge;
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(showMsg);
            builder.setCancelable(true);

            final AlertDialog dialog = builder.create();
            dialog.setCanceledOnTouchOutside(true);
            dialog.show();
        }
        else {
            com.baidu.android.a.a.a_2.a(TAG, "Activity normally start!");
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    /**
     * On the first resume after onCreate, MainHandlerRunnable is posted once through welcomeView,
     * so it runs on the UI thread after the current work. Once created has been cleared, each
     * resume resumes the activation manager and asks it to redraw an item when
     * PdfReaderApplication.closeCurrentBook() returns true.
     */
    @Override
    protected void onResume() {
        super.onResume();

        if (created) {
            if (!welcomeShown) {
                welcomeShown = true;
                welcomeView.post(new MainHandlerRunnable(this));
            }
        }
        else {
            activeTaskManager.resume();
            if (PdfReaderApplication.closeCurrentBook())
                activeTaskManager.notifyEvent(ActiveEvent.ReDrawItem);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

}
