package com.dalralio.bookmanager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.widget.Toast;

import com.dalralio.bookmanager.active.StorageCoverManager;
import com.dalralio.bookmanager.upgrade.UpgradeInfo;
import com.dalralio.bookmanager.upgrade.WebServiceClient;
import com.dalralio.bookmanager.upgrade.XmlParser;
import com.dalralio.pdfreader.PdfReaderActivity;
import com.dalralio.pdfreader.PdfReaderApplication;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;

/**
 * State shared by the book manager's screens, the server addresses, version texts and tips.
 */
public final class AppState {
	/** An import of scanned books is running; cancelling it clears the flag. */
	public static boolean importRunning = false;
	/** An intelligent scan is running. */
	public static boolean scanRunning = false;
	public static boolean netDiskSyncing = false;
	public static boolean netDiskUploading = false;
	public static int shortSide;
	public static int itemHeight;
	public static int screenWidth;
	public static int screenHeight;
	/** Columns of a row of the download provider, in this order. */
	public static final String[] DOWNLOAD_COLUMNS = { "_id", "uri", "_data", "mimetype", "destination",
			"visibility", "control", "status", "lastmod", "notificationpackage", "notificationclass",
			"total_bytes", "current_bytes" };

	private static final String SHOP_HOST = "http://shop.example/";
	private static final String SERVICE_HOST = "http://service.example/";

	/** Already holds a query, so parameters are appended with "&". */
	public static String getAdUrl() {
		return SERVICE_HOST + "webservice.php?q=ad";
	}

	/** Takes "?wd=" and the keyword. */
	public static String getSearchUrl() {
		return SHOP_HOST + "search.php";
	}

	public static String getShopUrl() {
		return SHOP_HOST + "webservice.php?q=shop";
	}

	/** Takes "?width=..&height=..". */
	public static String getShopHomeUrl() {
		return SHOP_HOST + "home.php";
	}

	public static String getNetworkResUrl() {
		return SHOP_HOST + "webservice.php?q=networkres";
	}

	public static String getPersonalCenterUrl() {
		return SHOP_HOST + "webservice.php?q=personal";
	}

	/** Not loaded by the own-device edition. */
	public static String getRestrictedUrl() {
		return SHOP_HOST + "webservice.php?q=recharge";
	}

	public static String getUpgradeUrl() {
		return SERVICE_HOST + "webservice.php?q=upgrade";
	}

	/** Links that are not opened in the shop; none. */
	public static String[] getUnsupportedJumpUrls() {
		return null;
	}

	public static String[] getShopUrls() {
		return new String[] { getShopHomeUrl(), getShopUrl() };
	}

	public static String[] getShopExtraUrls() {
		return new String[] { getNetworkResUrl(), getPersonalCenterUrl() };
	}

	/** The user id cookie the shop pages read. */
	public static String[] getCookies() {
		Context context = PdfReaderApplication.getContext();
		return new String[] { AppSettings2.buildUserIdParam(SmartqDevice.getSmartqDeviceId(context)) };
	}

	public static String[] getCookieUrls() {
		return new String[] { SHOP_HOST };
	}

	public static String[] getExtraCookieUrls() {
		return new String[] { SERVICE_HOST };
	}

	public static String[] getOtherCookieUrls() {
		return new String[] { "http://www.community.example/" };
	}

	/**
	 * 0 for Chinese, 1 for any other language.
	 */
	public static int getLanguageType(Context context) {
		String language = context.getResources().getConfiguration().locale.getLanguage();
		return "zh".equals(language) ? 0 : 1;
	}

	public static int getVersionCode(Context context, String packageName) {
		try {
			return context.getPackageManager().getPackageInfo(packageName, 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			return 0;
		}
	}

	/**
	 * The version name; brief false adds the version code: "1.0 (1)".
	 */
	public static String getVersionName(Context context, boolean brief) {
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			return brief ? info.versionName : info.versionName + " (" + info.versionCode + ")";
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	/**
	 * Remembers the version last started, in the default preferences ("launchedversion").
	 */
	public static void markLaunched(Context context) {
		PreferenceManager.getDefaultSharedPreferences(context).edit()
				.putInt("launchedversion", getVersionCode(context, context.getPackageName())).commit();
	}

	/**
	 * Reads &lt;item&gt;&lt;versioncode/&gt;&lt;url/&gt;&lt;changelog/&gt;&lt;filename/&gt;&lt;/item&gt;
	 * from the upgrade address; without an answer the version is 0, which is never newer.
	 */
	public static UpgradeInfo fetchUpgradeInfo(Context context, String url) {
		UpgradeInfo info = new UpgradeInfo();
		InputStream is = WebServiceClient.getInstance().httpGet(url);
		if (is != null) {
			Element root = new XmlParser().parse(is);
			try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			if (root != null) {
				try {
					info.setVersionCode(Integer.parseInt(textOf(root, "versioncode")));
					info.setUrl(textOf(root, "url"));
					info.setChangelog(textOf(root, "changelog"));
					info.setFileName(textOf(root, "filename"));
				} catch (NumberFormatException e) {
					info.setVersionCode(0);
				}
			}
		}
		return info;
	}

	private static String textOf(Element root, String tag) {
		NodeList nodes = root.getElementsByTagName(tag);
		if (nodes.getLength() == 0 || nodes.item(0).getFirstChild() == null) {
			return null;
		}
		return nodes.item(0).getFirstChild().getNodeValue();
	}

	/**
	 * A short toast, shown on the main thread whatever thread asks.
	 */
	public static void showToast(final Context context, final String message) {
		Runnable show = new Runnable() {
			@Override
			public void run() {
				Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
			}
		};
		if (Looper.myLooper() == Looper.getMainLooper()) {
			show.run();
		} else {
			new Handler(Looper.getMainLooper()).post(show);
		}
	}

	/**
	 * A tip with a title and a detail line, posted through the handler (the main thread without
	 * one); 3000 ms and more show it long.
	 */
	public static void showDelayedToast(final Context context, Handler handler, final String title,
			final String detail, final int duration) {
		Runnable show = new Runnable() {
			@Override
			public void run() {
				String text = TextUtils.isEmpty(detail) ? title : title + "\n" + detail;
				Toast.makeText(context, text, duration >= 3000 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
			}
		};
		(handler != null ? handler : new Handler(Looper.getMainLooper())).post(show);
	}

	/**
	 * Opens a book file in the reader. No activation key is passed on: the reader reads none.
	 */
	public static void openDownload(Activity activity, String path, String activationKey) {
		if (path == null || !new File(path).isFile()) {
			return;
		}
		Intent intent = new Intent(activity, PdfReaderActivity.class);
		intent.setAction(Intent.ACTION_VIEW);
		intent.setData(Uri.fromFile(new File(path)));
		activity.startActivity(intent);
	}

	/**
	 * The file name an address downloads to: the last part of its path, decoded.
	 */
	public static String getRelativePath(String url) {
		if (url == null) {
			return "";
		}
		String path = Uri.parse(url).getPath();
		String name = path == null ? "" : new File(path).getName();
		try {
			return URLDecoder.decode(name, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return name;
		} catch (IllegalArgumentException e) {
			return name;
		}
	}

	public static FileType getFileType(String mimetype) {
		String type = mimetype == null ? "" : mimetype.toLowerCase();
		if (type.contains("pdf")) {
			return FileType.Pdf;
		} else if (type.contains("sxd")) {
			return FileType.Sxd;
		} else if (type.contains("x509") || type.contains("pkix-cert") || type.endsWith("cer")) {
			return FileType.Cer;
		} else if (type.contains("octet-stream")) {
			return FileType.Stream;
		}
		return FileType.UnSupport;
	}

	/**
	 * The first storage root, or null without storage.
	 */
	public static String getStorageRoot() {
		ArrayList roots = StorageCoverManager.getInstance().getAllStoreDiskPaths();
		return roots.isEmpty() ? null : (String) roots.get(0);
	}

	/**
	 * The download directory, ending with a separator; null without storage.
	 */
	public static String getDownloadPath() {
		StorageCoverManager.getInstance();
		return AppSettings2.getAutoStoreDownloadDirectory(PdfReaderApplication.getContext());
	}
}
