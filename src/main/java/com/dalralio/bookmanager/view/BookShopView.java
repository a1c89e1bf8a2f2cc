/*
 * Hosts an in-app web shop as a vertical layout that shows either a status page or the shop
 * WebView. A script WebView, built in the constructor from a local asset page, draws the status
 * screens when setViewState posts a delayed show(n) call. The shop WebView is built lazily by
 * initWebView and is shown once its chrome client reports progress while connected. The public
 * entry points post Handler messages, so all work runs in handleMessage. Until LoadCookieTask has
 * set cookieLoaded, a start message only builds the WebView and queues that task. The task then
 * posts Message_LoadCookie, which loads lastUrlLoad or the shop home URL through loadWebShop. The
 * client classes read and write connected, loadError, lastUrlLoad and progressBar directly.
 */
package com.dalralio.bookmanager.view;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Handler.Callback;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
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

public class BookShopView extends LayView implements Callback {

	static final String TAG = BookShopView.class.getSimpleName();
	/**
	 * Handler "what" codes. Each must stay distinct, because handleMessage switches on them and
	 * removeMessages drops pending messages by code.
	 */
	static final int Message_LoadCookie = 0x400;
	static final int Message_LoadShop_StartWeb = 0x100;
	static final int Message_LoadShop_NetWorkChange = 0x200;
	static final int Message_LoadCookie_StartWeb = 0x500;
	static final int Message_Load_jscript = 0x300;
	Handler handler;
	WebView webView;
	ProgressBar progressBar;
	/**
	 * Set only by LoadCookieTask.run, just before it posts Message_LoadCookie. loadWebShop refuses
	 * to load while this is false.
	 */
	boolean cookieLoaded;
	/**
	 * Mirrors !connected in the view and in both clients, and is forced true on a page error.
	 * ShopWebChromeClient switches to the shop layout only while it is false.
	 */
	boolean loadError;
	boolean connected;
	/**
	 * Set only by refreshState. Together with loadInBackground, it gates loadWebShop.
	 */
	private boolean ready;
	private WebView scriptWebView;
	LayoutInflater inflater;
	Activity activity;
	private FrameLayout statusContainer;
	private FrameLayout webContainer;
	/**
	 * Lets loadWebShop run before refreshState has set ready. It is set on attach and by
	 * setNetworkConnected when the network check passes.
	 */
	private boolean loadInBackground;
	private TaskDispatcher requestQueue = new TaskDispatcher();
	/**
	 * The same task instance is enqueued each time cookies are needed.
	 */
	private NamedTask loadCookieTask = new LoadCookieTask(this);
	private ViewState viewState;
	/**
	 * Last URL the shop WebView started loading. It is cleared on a page error, and when empty,
	 * reload and the cookie or network messages fall back to the shop home URL.
	 */
	String lastUrlLoad;
	/**
	 * The context must be an Activity because it is cast directly. The status page is built here,
	 * so status screens can show before the shop WebView exists.
	 */
	public BookShopView(Context context) {
		super(context);
		setOrientation(LinearLayout.VERTICAL);
		setBackgroundColor(0xFFFFFFFF);
		activity = (Activity) context;
		handler = new Handler(this);
		inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		scriptWebView = new WebView(activity);
		WebSettings scriptWebSettings = scriptWebView.getSettings();
		scriptWebSettings.setJavaScriptEnabled(true);
		scriptWebView.setWebViewClient(new ScriptWebViewClient(this));
		// Language type 0 pairs one asset page with its JavaScript interface name; any other value
		// uses the "_en" pair. Each page and its interface name must match.
		int locMod = AppState.getLanguageType(activity);
		if (locMod == 0) {
			scriptWebView.addJavascriptInterface(new TableCaseJsInterface(this), "tablecaseweb");
			scriptWebView.loadUrl("file:///android_asset/online/tablecaseweb.html");
		} else {
			scriptWebView.addJavascriptInterface(new TableCaseEnJsInterface(this), "tablecaseweb_en");
			scriptWebView.loadUrl("file:///android_asset/online/tablecaseweb_en.html");
		}
		statusContainer = new FrameLayout(activity);
		FrameLayout.LayoutParams loadlp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT);
		loadlp.gravity = Gravity.CENTER;
		statusContainer.addView(scriptWebView, 0, loadlp);
	}

	/**
	 * Loads only when cookies are set, the URL is non-empty, the view is ready or may load in
	 * background, and either ignore is true or the URL differs from lastUrlLoad. For example, with
	 * lastUrlLoad "A", calling with "A" and ignore false does nothing, while ignore true reloads
	 * "A". webView is non-null here, since cookieLoaded is only set by the task that handleMessage
	 * queues after initWebView.
	 */
	private void loadWebShop(String url, boolean ignore) {
		if (!AppSettings2.publicVersion && AppState.getRestrictedUrl().equals(url)) {
			return;
		}
		if (cookieLoaded && !TextUtils.isEmpty(url) && (loadInBackground || ready) && (ignore || lastUrlLoad == null
				|| !lastUrlLoad.equals(url))) {
			String tobeLoad = url;
			// The shop home URL gets the screen size as a query, so a 480x800 display loads
			// home?width=480&height=800.
			if (tobeLoad.equals(AppState.getShopHomeUrl())) {
				DisplayMetrics metrics = new DisplayMetrics();
				activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
				tobeLoad = tobeLoad + "?width=" + metrics.widthPixels + "&height=" + metrics.heightPixels;
			}
			webView.loadUrl(tobeLoad);
		}
	}

	/**
	 * Does nothing once webView exists, so the repeated calls from handleMessage are harmless.
	 * Settings differ between the public and the other build, and the WebView is placed in
	 * webContainer with a progress strip over its top edge.
	 */
	private void initWebView() {
		if (webView == null) {
			webView = new WebView(activity);
			WebSettings websetting = webView.getSettings();
			if (AppSettings2.publicVersion) {
				websetting.setSavePassword(true);
				websetting.setSaveFormData(true);
				websetting.setBuiltInZoomControls(true);
				websetting.setSupportZoom(true);
				try {
					// setPluginState is only tried above SDK 8, and a LinkageError from a missing
					// method is swallowed so the WebView is still built.
					if (AppSettings2.getSdkVersion() > 8) {
						websetting.setPluginState(WebSettings.PluginState.OFF);
					}
				} catch (LinkageError e) {
					// plugin state API not available on this platform
				}
			} else {
				websetting.setSavePassword(true);
				websetting.setSaveFormData(false);
				try {
					if (AppSettings2.getSdkVersion() > 8) {
						websetting.setPluginState(WebSettings.PluginState.ON);
					}
				} catch (LinkageError e) {
					// plugin state API not available on this platform
				}
			}
			websetting.setUseWideViewPort(true);
			websetting.setLoadsImagesAutomatically(true);
			websetting.setJavaScriptEnabled(true);
			if (AppSettings2.publicVersion) {
				String userAgent = AppSettings2.getUserAgent(activity);
				websetting.setUserAgentString(userAgent);
				webView.setScrollbarFadingEnabled(false);
				webView.setVerticalScrollBarEnabled(true);
			} else {
				String userAgent = AppSettings2.buildDeviceInfo(activity);
				websetting.setUserAgentString(userAgent);
				webView.setScrollbarFadingEnabled(true);
				webView.setVerticalScrollBarEnabled(false);
			}
			websetting.setJavaScriptCanOpenWindowsAutomatically(false);
			websetting.setNavDump(false);
			websetting.setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
			websetting.setLightTouchEnabled(false);
			websetting.setLoadWithOverviewMode(true);
			websetting.setNeedInitialFocus(false);
			websetting.setSupportMultipleWindows(true);
			// The download listener gets this view's handler, so it can post back to it.
			webView.setDownloadListener(new WebShopDownloadListener(handler, activity));
			webView.setWebViewClient(new ShopWebViewClient(this));
			webView.setWebChromeClient(new ShopWebChromeClient(this));

			// webContainer exists only after initWebView has run. setViewState(Shoping) is
			// triggered by progress callbacks from this same WebView, so it is set by then.
			webContainer = new FrameLayout(activity);
			FrameLayout.LayoutParams weblp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT,
					FrameLayout.LayoutParams.FILL_PARENT);
			weblp.gravity = Gravity.TOP;
			webContainer.addView(webView, 0, weblp);
			progressBar = (ProgressBar) inflater.inflate(R.layout.progress, null);
			progressBar.setVisibility(View.INVISIBLE);
			FrameLayout.LayoutParams pro = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT,
					FrameLayout.LayoutParams.WRAP_CONTENT);
			pro.gravity = Gravity.TOP;
			// Overrides WRAP_CONTENT with a fixed 5-pixel height, leaving a thin bar over the page
			// top.
			pro.height = 5;
			webContainer.addView(progressBar, 1, pro);
		}
	}

	private boolean isReady() {
		return ready && connected && webView != null;
	}

	/**
	 * Marks the view ready, refocuses the WebView and allows background loads. The page itself is
	 * not reloaded here.
	 */
	public final void refreshState() {
		ready = true;
		if (ready && webView != null) {
			webView.requestFocus();
			loadInBackground = true;
		}
		isReady();
	}

	/**
	 * A null state is ignored. Builds that are neither a special device nor the public version
	 * always end up in Unsupport, and re-setting the current state does nothing. The four status
	 * states swap in statusContainer and post show(arg1) after 200 ms: Loading 0, Disconnect 1,
	 * NoServer 2, Unsupport 3. Shoping swaps in webContainer.
	 */
	public final void setViewState(ViewState newState) {
		if (newState == null) {
			return;
		}
		if (!(AppSettings2.isSpecialDevice() || AppSettings2.isPublicVersion())) {
			newState = ViewState.Unsupport;
		}
		final ViewState nowState = newState;
		if (nowState != viewState) {
			if (ViewState.Loading == nowState) {
				viewState = nowState;
				this.removeAllViews();
				LinearLayout.LayoutParams loadlp = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
				loadlp.gravity = Gravity.CENTER;
				addView(statusContainer, 0, loadlp);
				// Dropping any pending show() call means a burst of switches within 200 ms only
				// draws the latest state.
				handler.removeMessages(Message_Load_jscript);
				final Message msg = Message.obtain();
				msg.what = Message_Load_jscript;
				msg.arg1 = 0;
				msg.obj = "switch Loading";
				handler.sendMessageDelayed(msg, 200);
			} else if (ViewState.Disconnect == nowState) {
				viewState = nowState;
				this.removeAllViews();
				LinearLayout.LayoutParams loadlp = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
				loadlp.gravity = Gravity.CENTER;
				addView(statusContainer, 0, loadlp);
				handler.removeMessages(Message_Load_jscript);
				final Message msg = Message.obtain();
				msg.what = Message_Load_jscript;
				msg.arg1 = 1;
				msg.obj = "switch disconnect";
				handler.sendMessageDelayed(msg, 200);
			} else if (ViewState.NoServer == nowState) {
				viewState = nowState;
				this.removeAllViews();
				LinearLayout.LayoutParams loadlp = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
				loadlp.gravity = Gravity.CENTER;
				addView(statusContainer, 0, loadlp);
				handler.removeMessages(Message_Load_jscript);
				final Message msg = Message.obtain();
				msg.what = Message_Load_jscript;
				msg.arg1 = 2;
				msg.obj = "switch noserver";
				handler.sendMessageDelayed(msg, 200);
			} else if (ViewState.Unsupport == nowState) {
				viewState = nowState;
				this.removeAllViews();
				LinearLayout.LayoutParams loadlp = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
				loadlp.gravity = Gravity.CENTER;
				addView(statusContainer, 0, loadlp);
				handler.removeMessages(Message_Load_jscript);
				final Message msg = Message.obtain();
				msg.what = Message_Load_jscript;
				msg.arg1 = 3;
				msg.obj = "switch unsupport";
				handler.sendMessageDelayed(msg, 200);
			} else if (ViewState.Shoping == nowState) {
				viewState = nowState;
				this.removeAllViews();
				LinearLayout.LayoutParams weblp = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
				weblp.gravity = Gravity.TOP;
				// Weight 1 lets the web container take the layout's remaining height despite
				// WRAP_CONTENT.
				weblp.weight = 1;
				addView(webContainer, 0, weblp);
			}
		}
	}

	/**
	 * Connected clears loadError, and background loading follows MessageUtil.checkNetwork.
	 * Disconnected sets loadError. Either way, a network-change message is posted, which forces a
	 * reload of the current or home URL, still subject to the gates in loadWebShop.
	 */
	public final void setNetworkConnected(boolean isConnect) {
		connected = isConnect;
		if (connected) {
			loadError = false;
			if (MessageUtil.checkNetwork(activity, false)) {
				loadInBackground = true;
			} else {
				loadInBackground = false;
			}
		} else {
			loadError = true;
		}
		final Message message = Message.obtain();
		message.what = Message_LoadShop_NetWorkChange;
		handler.sendMessage(message);
		isReady();
	}

	/**
	 * Handles only a back key-down while connected with a WebView whose history index is above 0,
	 * and returns true so the caller does not act on it too. From history [A, B, B#] at index 2:
	 * goBack, cur becomes 1, B has no trailing "#" so the loop stops, then a second goBack lands
	 * on A. Returning false at index 0 leaves back to the caller.
	 */
	public final boolean handleKeyEvent(int keyCode, KeyEvent keyEvent) {
		boolean result = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			int action = keyEvent.getAction();
			if (action == KeyEvent.ACTION_DOWN && webView != null && connected) {
				WebBackForwardList list = webView.copyBackForwardList();
				if (list != null && list.getSize() > 0 && list.getCurrentIndex() != 0) {
					int cur = list.getCurrentIndex();
					// skip anchor-only history entries
					if (list.getItemAtIndex(cur).getUrl().endsWith("#")) {
						do {
							webView.goBack();
							cur--;
						} while (cur > 0 && list.getItemAtIndex(cur).getUrl().endsWith("#"));
						webView.goBack();
					} else if (cur != 0) {
						webView.goBack();
					}
					result = true;
				}
			}
		}
		return result;
	}


	/**
	 * Returns false for an empty URL and posts nothing. Otherwise a pending start request is
	 * replaced, so the latest URL wins.
	 */
	public final boolean loadWebShopUrl(String url) {
		if (TextUtils.isEmpty(url)) {
			return false;
		}
		handler.removeMessages(Message_LoadCookie_StartWeb);
		final Message msg = Message.obtain();
		msg.what = Message_LoadCookie_StartWeb;
		msg.obj = url;
		handler.sendMessage(msg);
		return true;
	}

	/**
	 * Falls back to the shop home URL when no page has started loading yet.
	 */
	public final void reload() {
		handler.removeMessages(Message_LoadShop_StartWeb);
		final Message msg = Message.obtain();
		msg.what = Message_LoadShop_StartWeb;
		if (TextUtils.isEmpty(lastUrlLoad)) {
			msg.obj = AppState.getShopHomeUrl();
		} else {
			msg.obj = lastUrlLoad;
		}
		handler.sendMessage(msg);
	}

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
			case Message_LoadShop_StartWeb: {
				// Before cookies are loaded, the URL in msg.obj is not stored. The load that
				// follows the cookie task uses lastUrlLoad or the home URL instead.
				if (!cookieLoaded) {
					initWebView();
					requestQueue.enqueue(loadCookieTask, RefreshType.ClearSelfSame);
				} else {
					loadWebShop((String) msg.obj, false);
				}
				break;
			}
			case Message_LoadShop_NetWorkChange: {
				final String lasturl = lastUrlLoad;
				final String tobeload = TextUtils.isEmpty(lasturl) ? AppState.getShopHomeUrl() : lasturl;
				// ignore is true, so the same URL is reloaded after a network change.
				loadWebShop(tobeload, true);
				break;
			}
			case Message_LoadCookie_StartWeb: {
				if (!cookieLoaded) {
					initWebView();
					final String url = (String) msg.obj;
					if (!TextUtils.isEmpty(url)) {
						// Stored before the cookie task runs, so Message_LoadCookie loads this URL
						// rather than the home page.
						lastUrlLoad = url;
					}
					requestQueue.enqueue(loadCookieTask, RefreshType.ClearSelfSame);
				} else {
					loadWebShop((String) msg.obj, false);
				}
				break;
			}
			// Posted by LoadCookieTask once cookies are set and cookieLoaded is true.
			case Message_LoadCookie: {
				String lasturl = lastUrlLoad;
				if (TextUtils.isEmpty(lasturl)) {
					lasturl = AppState.getShopHomeUrl();
				}
				loadWebShop(lasturl, true);
				break;
			}
			case Message_Load_jscript: {
				// arg1 comes from setViewState. Values outside 0 to 3 call nothing.
				switch (msg.arg1) {
					case 0: {
						scriptWebView.loadUrl("javascript:show(0)");
						break;
					}
					case 1: {
						scriptWebView.loadUrl("javascript:show(1)");
						break;
					}
					case 2: {
						scriptWebView.loadUrl("javascript:show(2)");
						break;
					}
					case 3: {
						scriptWebView.loadUrl("javascript:show(3)");
						break;
					}
					default: {
						break;
					}
				}
				break;
			}
			default:
				break;
		}
		return true;
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Attaching to a window lets loadWebShop proceed even before refreshState has set ready.
		loadInBackground = true;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Focus is returned to the shop page after rotation or another configuration change, but
		// only once the view is ready.
		if (ready && webView != null) {
			webView.requestFocus();
		}
	}
}
