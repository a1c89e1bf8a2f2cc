/*
 * Hosts an in-app web shop as a vertical layout that shows either a status page or the shop
 * WebView. A menu WebView, loaded from a bundled HTML page picked by language, displays the
 * Loading, Disconnect, NoServer and Unsupport screens through a JavaScript show call. The shop
 * WebView is built lazily and shown in the Shoping state. Load requests, network changes and
 * status switches are posted to a Handler bound to this view and handled in message order. A url
 * loads only after markCookieLoaded, and only while ready or loading in background.
 */
package com.dalralio.bookmanager.view;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebBackForwardList;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.dalralio.R;
import com.dalralio.bookmanager.AppSettings2;
import com.dalralio.bookmanager.AppState;
import com.dalralio.bookmanager.active.NamedTask;
import com.dalralio.bookmanager.active.RefreshType;
import com.dalralio.bookmanager.active.TaskDispatcher;
import com.dalralio.bookstore.cache.WebShopDownloadListener;
import com.dalralio.pdfreader.MessageUtil;

public class WebShopView extends LayView implements Handler.Callback {
	
	/**
	 * Message codes handled in handleMessage; each kind is removed and sent by its own code, so
	 * the values must stay distinct.
	 */
	static final int LoadUrlMsg = 0x0100;
	private static final int NetWorkChangeMsg = 0x0200;
	private static final int LoadJsMsg = 0x0300;
	static final int LoadCookieMsg = 0x0400;
    private static final int LoadUserMsg = 0x0500;
	static final String TAG = WebShopView.class.getSimpleName();

	/**
	 * Last state applied by setState, used to skip repeated switches to the same state.
	 */
	private ViewState curState;
	/**
	 * Set by attaching to a window, by markReady once the WebView exists, and by network changes.
	 * Together with ready, it lets loadWebShop load urls.
	 */
	private boolean loadInBackground;
	boolean connected;
	boolean loadError;
	Handler handler;
	ProgressBar progressBar;
	WebView webView;
	LayoutInflater inflater;
	
	/**
	 * Gate for every url load. Until it is true, load requests build the WebView and enqueue the
	 * shop task instead of loading.
	 */
	boolean cookieLoaded;
	private boolean ready;
	private FrameLayout webContainer;
	private WebView menuWebView;
	/**
	 * Url of the last page started in the shop WebView, or the one requested before the cookie
	 * flag was set. Network and cookie reloads use it, falling back to the shop home url when it
	 * is empty.
	 */
	String lastUrl;
	
	private NamedTask activeListener;
	private TaskDispatcher activeController = new TaskDispatcher();
	Activity activity;
	private FrameLayout menuContainer;
	private ViewGroup menuLayout;
	
	/**
	 * The context must be an Activity, or the cast fails. Only the menu WebView and its container
	 * are built here; the shop WebView and progress bar come from createWebView.
	 */
	public WebShopView(Context context) {
		super(context);
		activeListener = new ShopTask(this);
		this.setOrientation(LinearLayout.VERTICAL);
		activity = (Activity) context;
		handler = new Handler(this);
		inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		menuWebView = new WebView(activity);
		WebSettings webSet = menuWebView.getSettings();
		webSet.setJavaScriptEnabled(true);
		menuWebView.setWebViewClient(new ShopPageStatusClient(this));
		// Language 0 selects the default bridge and page; any other value selects the _en pair,
		// each under its own JavaScript name.
		int language = AppState.getLanguageType(activity);
		if (language == 0) {
            menuWebView.addJavascriptInterface(new TablecasewebBridge(this), "tablecaseweb");
			menuWebView.loadUrl("file:///android_asset/online/tablecaseweb.html");
        } else {
            menuWebView.addJavascriptInterface(new TablecasewebEnBridge(this), "tablecaseweb_en");
			menuWebView.loadUrl("file:///android_asset/online/tablecaseweb_en.html");
        }

		menuContainer = new FrameLayout(activity);
		FrameLayout.LayoutParams framelayoutPara = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT,
				FrameLayout.LayoutParams.FILL_PARENT);
		framelayoutPara.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;
		menuContainer.addView(menuWebView, 0, framelayoutPara);

		menuLayout = (ViewGroup) inflater.inflate(R.layout.shopmenu, null);
		menuLayout.setBackgroundColor(-14605016);
	}
	
	/**
	 * Loads url when the cookie flag is set, url is non-empty, and the view is ready or loading in
	 * background. With flag false, a url equal to lastUrl is skipped; flag true forces the reload.
	 * The shop home url gets the screen size appended, e.g. a 720 by 1280 pixel screen gives
	 * home?width=720&height=1280.
	 */
	private void loadWebShop(String url, boolean flag) {
		String info = "loadWebShop mFlagLoadCookie=" + cookieLoaded + "|mIsLoadBackGround=" + loadInBackground + "|ignoreSame=" + flag + "|url=" + url
				+ "|mLastUrlLoad=" + lastUrl;
		
		if (!cookieLoaded || TextUtils.isEmpty(url)) {
			return;
		}
		if (loadInBackground || ready) {
			// Continues when flag is set, lastUrl is null, or lastUrl differs from url.
			if (!(flag || lastUrl == null || !lastUrl.equals(url))) {
				return;
			} else {
				if (url.equals(AppState.getShopHomeUrl())) {
		            WindowManager wm = (WindowManager) activity.getWindowManager();
		            Display display = wm.getDefaultDisplay();
		            DisplayMetrics dm = new DisplayMetrics();
		            display.getMetrics(dm);
					url = (new StringBuilder()).append(url).append("?width=").append(dm.widthPixels)
							.append("&height=").append(dm.heightPixels).toString();
				}
				webView.loadUrl(url);
				String url2 = "loadWebShop loadUrl=" + url + "|mLastUrlLoad=" + lastUrl;
			}
		}
	}

	// Looks the url up in the shop url lists; the result is not used.
	static void checkKnownUrl(String url) {
		int index = 0;
		if (!TextUtils.isEmpty(url)) {
			String[] shopUrls = AppState.getShopUrls();
			boolean found = false;
			if (shopUrls != null) {
				for (int n = 0; n < shopUrls.length; n++) {
					if (shopUrls[n].equals(url)) {
						found = true;
						break;
					}
				}
			}
			if (!found) {
				String[] extraUrls = AppState.getShopExtraUrls();
				if (extraUrls != null) {
					for (; index < extraUrls.length && !extraUrls[index].equals(url); index++) {
					}
				}
			}
		}
	}
	
	/**
	 * Builds the shop WebView only once. It wires the download, view and chrome clients to this
	 * view's handler and state, and stacks the WebView with a thin progress bar in webContainer.
	 * Later calls do nothing, so settings here apply only to the first build.
	 */
	private void createWebView() {
		if (webView == null) {
			webView = new WebView(activity);
			webView.setInitialScale(100);
			webView.setScrollBarStyle(33554432);
			WebSettings webSet = webView.getSettings();
            // The public build saves passwords and form data, turns plugins off, and uses the app
            // user agent with non-fading vertical scroll bars. The other build does the reverse
            // and sends device info as the user agent.
            if (AppSettings2.publicVersion) {
                webSet.setSavePassword(true);
                webSet.setSaveFormData(true);
				webSet.setBuiltInZoomControls(false);
				webSet.setSupportZoom(true);
                try {
                    // Plugin state is set only above SDK version 8, and the LinkageError catch
                    // keeps runtimes lacking this API from failing.
                    if (AppSettings2.getSdkVersion() > 8) {
                        webSet.setPluginState(android.webkit.WebSettings.PluginState.OFF);
                    }
                } catch (LinkageError e) {
                    e.toString();
                }
            } else {
                webSet.setSavePassword(false);
                webSet.setSaveFormData(false);
                try {
                    if (AppSettings2.getSdkVersion() > 8) {
                        webSet.setPluginState(android.webkit.WebSettings.PluginState.ON);
                    }
                } catch (LinkageError e) {
                    e.toString();
                }
            }

			webSet.setJavaScriptEnabled(true);
			webSet.setLoadsImagesAutomatically(true);
            
            if (AppSettings2.publicVersion) {
                webSet.setUserAgentString(AppSettings2.getUserAgent(activity));
                webView.setScrollbarFadingEnabled(false);
                webView.setVerticalScrollBarEnabled(true);
            } else {
                webSet.setUserAgentString(AppSettings2.buildDeviceInfo(activity));
                webView.setScrollbarFadingEnabled(true);
                webView.setVerticalScrollBarEnabled(false);
            }

			webSet.setJavaScriptCanOpenWindowsAutomatically(false);
			webSet.setNavDump(false);
			webSet.setDefaultZoom(android.webkit.WebSettings.ZoomDensity.MEDIUM);
			webSet.setLightTouchEnabled(false);
			webSet.setLoadWithOverviewMode(true);
			webSet.setNeedInitialFocus(false);
			webSet.setSupportMultipleWindows(true);
			webView.setDownloadListener(new WebShopDownloadListener(handler, activity));
			webView.setWebViewClient(new WebShopViewClient(this));
			webView.setWebChromeClient(new WebShopChromeClient(this));
			
			webContainer = new FrameLayout(activity);
			FrameLayout.LayoutParams framelayoutPara = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT,
					FrameLayout.LayoutParams.FILL_PARENT);
			framelayoutPara.gravity = Gravity.TOP;
			webContainer.addView(webView, 0, framelayoutPara);
			
			// The bar sits over the top of the page at 5 pixels high and starts hidden. The view
			// client shows it on page start and hides it on finish or error.
			progressBar = (ProgressBar) inflater.inflate(R.layout.fansview_progress, null);
			progressBar.setVisibility(View.INVISIBLE);
			FrameLayout.LayoutParams framelayout = new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
			framelayout.gravity = Gravity.TOP;
			framelayout.height = 5;
			webContainer.addView(progressBar, 1, framelayout);
		}
	}
	
	/**
	 * True only once markReady has run, the network is reported connected, and the shop WebView
	 * exists.
	 */
	private boolean canLoad() {
		return ready && connected && webView != null;
	}

	boolean markCookieLoaded() {
		cookieLoaded = true;
		return true;
	}
    
	/**
	 * When the WebView already exists, it takes focus and background loading is turned on;
	 * otherwise loadInBackground keeps its value.
	 */
	public final void markReady() {
		ready = true;
		if(ready && webView != null) {
			webView.requestFocus();
			loadInBackground = true;
		}
		if (canLoad()) {
		}
	}
	
	/**
	 * Unless the device is special or the build is public, any requested state becomes Unsupport.
	 * A state equal to the current one does nothing. Status states put the menu container on
	 * screen and post a LoadJsMsg 200 ms later, whose arg1 is 0 for Loading, 1 Disconnect, 2
	 * NoServer and 3 Unsupport. Shoping shows webContainer instead.
	 */
	public final void setState(ViewState curState) {
		
		if (curState == null) {
			return;
		}
		if ((AppSettings2.isSpecialDevice()) || (AppSettings2.isPublicVersion())) {
			
		} else {
			curState = ViewState.Unsupport;
		}
		if (curState == this.curState) {
			return;
		}
		if (ViewState.Loading == curState) {
			this.curState = curState;
			removeAllViews();
			LinearLayout.LayoutParams linearPara = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
			linearPara.gravity = Gravity.CENTER;
			addView(menuContainer, 0, linearPara);
			// Dropping the pending switch message means only the newest status is rendered when
			// states change quickly.
			handler.removeMessages(LoadJsMsg);
			String cmd = "Loading";
			Message msg = Message.obtain();
			msg.what = LoadJsMsg;
			msg.arg1 = 0;
			msg.obj = (new StringBuilder()).append("switch ").append(cmd).toString();
			handler.sendMessageDelayed(msg, 200L);
		} else if (ViewState.Disconnect == curState) {
			this.curState = curState;
			removeAllViews();
			LinearLayout.LayoutParams linearPara = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
			linearPara.gravity = Gravity.CENTER;
			addView(menuContainer, 0, linearPara);
			handler.removeMessages(LoadJsMsg);
			String cmd = "disconnect";
			Message msg = Message.obtain();
			msg.what = LoadJsMsg;
			msg.arg1 = 1;
			msg.obj = (new StringBuilder()).append("switch ").append(cmd).toString();
			handler.sendMessageDelayed(msg, 200L);
		} else if (ViewState.NoServer == curState) {
			this.curState = curState;
			removeAllViews();
			LinearLayout.LayoutParams linearPara = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
			linearPara.gravity = Gravity.CENTER;
			addView(menuContainer, 0, linearPara);
			handler.removeMessages(LoadJsMsg);
			String cmd = "noserver";
			Message msg = Message.obtain();
			msg.what = LoadJsMsg;
			msg.arg1 = 2;
			msg.obj = (new StringBuilder()).append("switch ").append(cmd).toString();
			handler.sendMessageDelayed(msg, 200L);
		} else if (ViewState.Unsupport == curState) {
			this.curState = curState;
			removeAllViews();
			LinearLayout.LayoutParams linearPara = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
			linearPara.gravity = Gravity.CENTER;
			addView(menuContainer, 0, linearPara);
			handler.removeMessages(LoadJsMsg);
			String cmd = "unsupport";
			Message msg = Message.obtain();
			msg.what = LoadJsMsg;
			msg.arg1 = 3;
			msg.obj = (new StringBuilder()).append("switch ").append(cmd).toString();
			handler.sendMessageDelayed(msg, 200L);
		} else if (ViewState.Shoping == curState) {
			this.curState = curState;
			removeAllViews();
			LinearLayout.LayoutParams linearPara = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			linearPara.gravity = Gravity.TOP;
			// Weight 1 lets the web container take the remaining height of the vertical layout.
			linearPara.weight = 1.0F;
			addView(webContainer, 0, linearPara);
		}
	}
	
	
	/**
	 * Records connectivity and sets loadError to its opposite. When connected, background loading
	 * is enabled only if a fresh network check also passes. The posted NetWorkChangeMsg then
	 * force-reloads lastUrl or the home url.
	 */
	public final void onNetworkChanged(boolean isConnected) {
		connected = isConnected;
		if (connected) {
			loadError = false;
			boolean isNetworkConnected = MessageUtil.checkNetwork(activity, false);
			if (isNetworkConnected) {
				loadInBackground = true;
			} else {
				loadInBackground = false;
			}
		} else {
			loadError = true;
		}
		String info = "netWorkChange isConnect=" + isConnected;
		Message message = Message.obtain();
		message.what = NetWorkChangeMsg;
		handler.sendMessage(message);
		if (canLoad()) {
		}
	}
	
	/**
	 * For key code 4, an action 0 event steps back while connected and the history is not at its
	 * first entry, returning true; every other case returns false. Entries whose url ends in '#'
	 * are skipped. For example, at index 3 with entries 3 and 2 ending in '#', goBack runs once
	 * per such entry and once more, three times in all.
	 */
	public final boolean onKeyEvent(int keyCode, KeyEvent keyEvent) {
		boolean flag = false;
		if (keyCode == 4) {
			int action = keyEvent.getAction();
			if (action == 0 && webView != null && connected) {
				WebBackForwardList forwardList = webView.copyBackForwardList();
				if (forwardList != null && forwardList.getSize() > 0 && forwardList.getCurrentIndex() != 0) {
					int i = forwardList.getCurrentIndex();
					if (forwardList.getItemAtIndex(i).getUrl().endsWith("#")) {
						do {
							webView.goBack();
							i--;
						} while (i > 0 && forwardList.getItemAtIndex(i).getUrl().endsWith("#"));
						webView.goBack();
					} else if (i != 0) {
						webView.goBack();
					}
					flag = true;
				}
			}
			String info = "setKeyEvent keyCode=" + keyCode + "|action=" + action;
		}
		return flag;
	}
	
	/**
	 * Returns false for a null or empty url. Otherwise any pending user load is removed first, so
	 * only the newest request runs.
	 */
	public final boolean loadShopUrl(String url) {
		String info = "loadWebShopUrl =" + url;
		if (TextUtils.isEmpty(url)) {
			return false;
		} else {
			handler.removeMessages(LoadUserMsg);
			Message message = Message.obtain();
			message.what = LoadUserMsg;

			message.obj = url;
			handler.sendMessage(message);
			return true;
		}
	}
	
	@Override
	public boolean handleMessage(Message msg) {
		String info = null;
		switch (msg.what) {
			case LoadUrlMsg:
				if (!cookieLoaded) {
					createWebView();
					activeController.enqueue(activeListener, RefreshType.ClearSelfSame);
				} else {
					String url = (String) msg.obj;
					loadWebShop(url, false);
				}
				break;
			case NetWorkChangeMsg:
				info = (new StringBuilder())
						.append("Message_LoadShop_NetWorkChange mLastUrlLoad=")
						.append(lastUrl).toString();
				String url = lastUrl;
				if (TextUtils.isEmpty(url)) {
					url = AppState.getShopHomeUrl();
				}
				loadWebShop(url, true);
				break;
			case LoadJsMsg:
				info = (new StringBuilder()).append("Message_Load_Jscript").append(" case ")
						.append(msg.arg1).append("|from=").append((String) msg.obj)
						.append("|time=").append(System.currentTimeMillis()).toString();
				// arg1 comes from setState and is passed to the menu page's show function.
				switch (msg.arg1) {
					// ViewState.Loading
					case 0:
						menuWebView.loadUrl("javascript:show(0)");
						break;
					case 1:
						menuWebView.loadUrl("javascript:show(1)");
						break;
					case 2:
						menuWebView.loadUrl("javascript:show(2)");
						break;
					case 3:
						menuWebView.loadUrl("javascript:show(3)");
						break;
				}
				break;
			case LoadCookieMsg:
				url = lastUrl;
				if (TextUtils.isEmpty(url)) {
					url = AppState.getShopHomeUrl();
				}
				info = (new StringBuilder()).append("Message_LoadCookie url ").append(url).toString();
				loadWebShop(url, true);
				break;
			case LoadUserMsg:
				if (!cookieLoaded) {
					createWebView();
					url = (String) msg.obj;
					if(!TextUtils.isEmpty(url)) {
						lastUrl = url;
					}
					activeController.enqueue(activeListener, RefreshType.ClearSelfSame);
				} else {
					String url2 = (String) msg.obj;
					loadWebShop(url2, false);
				}
				break;
		}
		return true;
	}

	/**
	 * Attaching enables background loading, so loads can start before markReady.
	 */
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		loadInBackground = true;
	}

	/**
	 * Restores focus to the shop WebView after a configuration change, once ready.
	 */
	@Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (ready && webView != null) {
        	webView.requestFocus();
		}
    }
}
