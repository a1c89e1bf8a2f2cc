/*
 * Keeps process-wide settings in static fields and reads and writes saved settings through
 * SharedPreferences, mostly the private "customer", "sort" and "feedback" files and the default
 * preferences. The SDK level, device-info string and user-agent string are computed on first use
 * and cached in static fields. Cover lookups walk every storage root that StorageCoverManager
 * reports and probe that root's ".pictures/" directory. Virtual folders are saved as a count key
 * plus numbered name keys, with each name also keying its timestamp. The first getVirtualFolders
 * call after the default classifications flag is unset merges in those defaults and writes the
 * list back through saveVirtualFolders.
 */
package com.dalralio.bookmanager;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.dalralio.R;
import com.dalralio.bookmanager.active.StorageCoverManager;
import com.dalralio.bookmanager.model.VirtualFolder;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class AppSettings2 {
	private static final String TAG = AppSettings2.class.getName();
	private static String deviceInfo = null;
	private static String userAgent = null;
	private static final BookMode defaultMode = BookMode.OldBM;
	/**
	 * Chooses the user id parameter name in buildUserIdParam and the default maximum run count in
	 * getMaxRunAndWait.
	 */
	public static boolean publicVersion = true;
	public static boolean isZ8Model = false;
	/**
	 * Filled from resources only while getVirtualFolders merges the default classifications.
	 */
	public static String[] defaultClassifications = null;
	public static boolean sortByRecent = false;
	public static boolean syncEnabled = false;
	/**
	 * Preference keys and fallback values that getMaxRunAndWait reads from the "customer" file.
	 */
	public static String maxWaitKey = "maxwait";
	public static String maxRunKey = "maxrun";
	public static int defaultMaxWait = 10;
	public static int defaultMaxRun = 1;
	
	public static int maxRunPublic = 100;
	public static int defaultDialogTimeout = 23;
	
	public static int defaultSpacing = 19;
	
	public static boolean isUpgradeNeeded = false;
	/**
	 * Key in the default preferences; a true value means the default classifications were already
	 * merged.
	 */
	public static String defaultClassificationKey = "a_d_c";
	/**
	 * Reloaded from the default preferences on every getVirtualFolders call.
	 */
	public static boolean classificationInitialized = false;
	
	public static String autoNameDirectoryKey = "a_n_d";
	
	public static boolean isAdvertEnabled = false;

	/** The drag tips were shown in this process. */
	public static boolean dragTipsShown = false;
	/** The move tip was dismissed in this process. */
	public static boolean moveTipShown = false;

	/**
	 * Cached API level; -1 means it has not been read yet.
	 */
	private static int sdkVersion = -1;
	public static int getSdkVersion() {		
		if (-1 != sdkVersion) return sdkVersion;
		// Level 8 is kept when Build.VERSION.SDK does not parse as an integer; either result is
		// cached, so later calls return it directly.
		int rv = 8;
		try {
			rv = Integer.valueOf(Build.VERSION.SDK);
		} catch (NumberFormatException e) {
			// keep the default version
		}	
		sdkVersion = rv;
		return rv;
	}	
	/**
	 * A null or empty model is never special; otherwise the fixed brand and model list in
	 * isBlacklistedModel decides.
	 */
	public static boolean isSpecialDevice() {
		String m = Build.MODEL;		
		if (TextUtils.isEmpty(m)) {
			return false;
		}

		return isBlacklistedModel(m);
	}

	public static boolean isSpecialDeviceModel() {
		return isSpecialDevice();
	}

	/**
	 * The first branch tests Build.BRAND and Build.MODEL directly rather than m and sets isZ8Model
	 * as a side effect when the model starts with "Z8". The other branches match a model prefix,
	 * three exact brand/model pairs compared case-insensitively, or two fixed model names, one of
	 * which carries a leading space.
	 */
	public static boolean isBlacklistedModel(String m) {
		boolean gotcha = false;

		if (Build.BRAND.startsWith("SmartQ")) {
			if (Build.MODEL.startsWith("Z8")) {
				isZ8Model = true;
			}
			gotcha = true;
		} else if (m.startsWith("SmartQ") 
				|| (Build.BRAND.equalsIgnoreCase("Tangoo")
						&&Build.MODEL.equalsIgnoreCase("G70"))
						|| (Build.BRAND.equalsIgnoreCase("Tangoo")
								&&Build.MODEL.equalsIgnoreCase("G22"))
								|| (Build.BRAND.equalsIgnoreCase("Tangoo")
										&&Build.MODEL.equalsIgnoreCase("G20"))) {
			gotcha = true;
		}else if(m.equalsIgnoreCase("Full AOSP on Panda")){ 
			gotcha = true;
		} else if(m.equalsIgnoreCase("T20") || m.equalsIgnoreCase(" T20") ){
			gotcha = true;
		}
		return gotcha;
	}

	public static String getDeviceInfo() {
		return deviceInfo;
	}

	/**
	 * Roots are searched in order, and under each root .png is tried before .jpg and then .jpeg
	 * before moving on. Example: with roots [A, B] where only B/.pictures/x.jpg exists, the method
	 * returns that file after three misses on A and two probes on B. It returns null when no
	 * StorageCoverManager instance exists or nothing matches.
	 */
	public static File findIconFile(String picName) {
        StorageCoverManager scm = StorageCoverManager.peekInstance();
        if (scm != null) {
            ArrayList allStoreDiskPath = scm.getAllStoreDiskPaths();// 获取当前设备的所有的存储路径
            for (int i = 0; i < allStoreDiskPath.size(); i++) {
                // 依次遍历所有的存储路径下的封面目录
                String iconFilePath = (String) allStoreDiskPath.get(i) + File.separator
                        + ".pictures/" + picName;
                File iconExistFile = new File(iconFilePath + ".png");
                if (iconExistFile.exists()) {
                    return iconExistFile;
                }
                iconExistFile = new File(iconFilePath + ".jpg");
                if (iconExistFile.exists()) {
                    return iconExistFile;
                }
                iconExistFile = new File(iconFilePath + ".jpeg");
                if (iconExistFile.exists()) {
                    return iconExistFile;
                }
            }
        }
        return null;
    }

    /**
     * Accepts any entry in a root's ".pictures/" whose absolute path starts with root +
     * "/.pictures/" + picName, so "cover" also matches "cover-12.png". The first entry that
     * listFiles yields wins, and the order of listFiles is not defined.
     */
    public static File findIconFileWildcard(String picName) {
        StorageCoverManager scm = StorageCoverManager.peekInstance();
        if (scm != null) {
            ArrayList allStoreDiskPath = scm.getAllStoreDiskPaths();// 获取当前设备的所有的存储路径
            for (int i = 0; i < allStoreDiskPath.size(); i++) {
                // 依次遍历所有的存储路径下的封面目录
                String iconFilePath = (String) allStoreDiskPath.get(i) + File.separator
                        + ".pictures/" + picName;
                File picDir = new File((String) allStoreDiskPath.get(i) + File.separator
                        + ".pictures/");
                PrefixFileFilter removePictureTask = new PrefixFileFilter(iconFilePath);
                File[] iconExistFiles = picDir.listFiles(removePictureTask);
                // listFiles returns null for a missing or unreadable directory; that root is then
                // skipped.
                if ((iconExistFiles != null) && (iconExistFiles.length > 0)) {
                    return iconExistFiles[0];
                }
            }
        }
        return null;
    }

	/**
	 * Builds and caches "BRAND;MODEL;Android ;Version=" followed by the package version code. If
	 * the package lookup throws, the text up to "Version=" is still cached, so later calls do not
	 * retry.
	 */
	public static String buildDeviceInfo(Activity ac) {		
		if (null == deviceInfo) {
			String tmp = null;
			try {
				tmp = Build.BRAND;
				tmp += ";";
				tmp += Build.MODEL;
				tmp += ";";
				String androidversion = "Android ";
				tmp += androidversion;
				tmp += ";";
				tmp += "Version=";
				PackageInfo packinfo = ac.getPackageManager().getPackageInfo("com.dalralio", 1);
				int versionCode = packinfo.versionCode;
				tmp += versionCode;
			} catch(PackageManager.NameNotFoundException e) {
				// keep what has been built so far
			}
			deviceInfo = tmp;
		}
		return deviceInfo;
	}
	/**
	 * Cached in the same way: "Android ;" followed by the package versionName. A failed lookup
	 * caches just "Android ;".
	 */
	public static String getUserAgent(Activity ac) {		
		String tmp = null;
		if (null == userAgent) {		
			try {
				tmp = "";
				String androidversion = "Android ";
				tmp += androidversion;
				tmp += ";";
				PackageInfo packinfo = ac.getPackageManager().getPackageInfo("com.dalralio", 1);
				tmp += packinfo.versionName;
			} catch(PackageManager.NameNotFoundException e) {
				// keep what has been built so far
			}
			userAgent = tmp;
		}
		return userAgent;
	}
	public static boolean isPublicVersion() {
		return publicVersion;
	}
	/**
	 * A true publicVersion gives "PublicID=" + input; false gives "EBKMID=" + input.
	 */
	public static String buildUserIdParam(String input) {
		String rv = null;
		if (publicVersion) {
			rv = "PublicID=" + input;
		} else {
			rv = "EBKMID=" + input;
		}
		return rv;
	}
	
	/**
	 * Paths are stored as a count under "customernums" and values under 1-based keys
	 * "customernums1" to "customernumsN". Null or empty entries are skipped, and each kept path
	 * gets a trailing separator, so "/sdcard/books" becomes "/sdcard/books/".
	 */
	public static ArrayList getHistorySearchPaths(Context context) {
		ArrayList historySearchPaths = new ArrayList();
		SharedPreferences pf = context.getSharedPreferences("customer", Context.MODE_PRIVATE);
		int count = pf.getInt("customernums", 0);
		if (0 != count) {
			for (int i = 0; i < count; i++) {
				String value = pf.getString("customernums" + (i + 1), null);
				if (value != null && value.length() != 0) {
					if (!value.endsWith(File.separator)) {
						value += File.separator;
					}
					historySearchPaths.add(value);
				}
			}
		}
		return historySearchPaths;
	}

	/**
	 * True until setHideDiffVersion stores 100; any nonzero stored value hides it.
	 */
	public static boolean shouldShowDiffVersion(Context context) {
		SharedPreferences sharedPreferences = context.getSharedPreferences("customer", 0);
		int ret = sharedPreferences.getInt("is_show_diff_version", 0);
		return ret == 0;
	}

	public static void setHideDiffVersion(Context context) {
		Editor editor = context.getSharedPreferences("customer", 0).edit();
		editor.putInt("is_show_diff_version", 100);
		editor.commit();
	}

	// 帐号对应的密码信息
	public static String getPassword(Context context, String username) {
		SharedPreferences sharedPreferences = context.getSharedPreferences("customer", 0);
		return sharedPreferences.getString(username + "_pwd", "");
	}

	/**
	 * The stored key is the username with surrounding whitespace trimmed and all newlines removed,
	 * followed by "_pwd".
	 */
	public static void savePassword(Context context, String username, String password) {
		username = username.trim().replaceAll("\n", "");
		Editor editor = context.getSharedPreferences("customer", 0).edit();
		editor.putString(username + "_pwd", password);
		editor.commit();
	}


	/**
	 * Folder names come from the count key "virtualfoldernums" and 1-based numbered keys, and each
	 * name also keys its timestamp. A missing timestamp defaults to the current time, and empty
	 * names are skipped.
	 */
	public static ArrayList getVirtualFolders(Context context) {
		final String prefix = "virtualfoldernums";

		ArrayList virtualFolders = new ArrayList();
		SharedPreferences pf = context.getSharedPreferences("customer", 0);
		int count = pf.getInt(prefix, 0);

		if (0 != count) {
			for (int i = 0; i < count; i++) {
				String value = pf.getString(prefix + (i + 1), null);
				if (!TextUtils.isEmpty(value)) {
					long time = pf.getLong(value, System.currentTimeMillis());
					virtualFolders.add(new VirtualFolder(value, time));
				}
			}
		} 
		// default classification
		classificationInitialized =  PreferenceManager.getDefaultSharedPreferences(context).getBoolean(defaultClassificationKey, false);

		if (!classificationInitialized) {
			defaultClassifications = context.getResources().getStringArray(R.array.defaultclassification);
			if (defaultClassifications != null) {
				for (int i=0; i < defaultClassifications.length; i++) {
					// Defaults get negative times that follow array order: with 3 defaults, items
					// 0, 1 and 2 get -3, -2 and -1. A folder already in the list, by VirtualFolder
					// equality, keeps its place and only takes that time.
					VirtualFolder item = new VirtualFolder(defaultClassifications[i], 0 - defaultClassifications.length + i);
					if (!virtualFolders.contains(item)) {
						virtualFolders.add(item);
					} else {
						try {
							((VirtualFolder)virtualFolders.get(virtualFolders.indexOf(item))).setTime((long)(0 - defaultClassifications.length + i));
						} catch(Exception e) {
							e.printStackTrace();
						}
					}
				}
			}
			// Setting the flag makes later calls skip the merge; the merged list is then saved so
			// the defaults persist as normal folders.
			PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(defaultClassificationKey, true).commit();
			saveVirtualFolders(context, virtualFolders, null, null);            
		}
		return virtualFolders;
	}
	
	/**
	 * Writes the count, each 1-based name key and each name's time in one commit. When oldName has
	 * a nonempty password, that password is copied to newName if one is given, and the old entry
	 * is set to empty in the same commit.
	 */
	public static void saveVirtualFolders(Context context, ArrayList virtualFolders, String oldName, String newName) {
		int count = virtualFolders.size();
		Editor editor = context.getSharedPreferences("customer", 0).edit();
		final String prefix = "virtualfoldernums";
		editor.putInt(prefix, count);
		for (int i=0; i<count; i++) {
			editor.putString(prefix + (i+1), ((VirtualFolder)virtualFolders.get(i)).getName());
			editor.putLong(((VirtualFolder)virtualFolders.get(i)).getName(), ((VirtualFolder)virtualFolders.get(i)).getTime());
		}
		if (!TextUtils.isEmpty(oldName)) {
			String password = getPassword(context, oldName);
			if (!TextUtils.isEmpty(password)) {
				if (!TextUtils.isEmpty(newName)) {
					// 写入新的密码
					editor.putString(newName + "_pwd", password);
				}
				// 不再需要这个key对应的旧目录，赋空
				editor.putString(oldName + "_pwd", "");
			}
		}
		editor.commit();
	}

	public static int getMoveTime(Context context) {
		SharedPreferences pf = PreferenceManager.getDefaultSharedPreferences(context);
		return pf.getInt("movetime", 0);
	}

	public static void saveMoveTime(Context context, int time) {
		Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
		editor.putInt("movetime", time);
		editor.commit();
	}

	public static int getDragTime(Context context) {
		SharedPreferences pf = PreferenceManager.getDefaultSharedPreferences(context);
		return pf.getInt("dragtime", 1);
	}

	public static void saveDragTime(Context context, int time) {
		Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
		editor.putInt("dragtime", time);
		editor.commit();
	}

	/**
	 * The install tip is shown once; the default preferences remember it ("installtip").
	 */
	public static boolean needInstallTip(Context context) {
		return !PreferenceManager.getDefaultSharedPreferences(context).getBoolean("installtip", false);
	}

	public static void markInstallTipShown(Context context) {
		PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("installtip", true).commit();
	}

	/**
	 * Returns {ascordesc, type} for book sorting, each 1 when unset; getFolderSortSettings returns
	 * the folder pair in the same order.
	 */
	public static int[] getSortSettings(Context context) {
		int[] values = new int[2];
		SharedPreferences pf = context.getSharedPreferences("sort", 0);
		values[0] = pf.getInt("ascordesc", 1);
		values[1] = pf.getInt("type", 1);
		return values;
	}

	public static void saveAscOrDesc(int a,Context context) {
		Editor editor = context.getSharedPreferences("sort", Context.MODE_PRIVATE).edit();
		editor.putInt("ascordesc", a);
		editor.commit();
	}
	// get folder's setting about sort
	public static int[] getFolderSortSettings(Context context) {
		int[] values = new int[2];
		SharedPreferences pf = context.getSharedPreferences("sort", 0);
		values[0] = pf.getInt("folder_ascordesc", 1);
		values[1] = pf.getInt("folder_type", 1);
		return values;
	}
	public static void saveSortType(int a,Context context) {
		Editor editor = context.getSharedPreferences("sort", Context.MODE_PRIVATE).edit();
		editor.putInt("type", a);
		editor.commit();
	}
	
	// save folder's setting about sort
	public static void saveFolderType(int a,Context context) {
		Editor editor = context.getSharedPreferences("sort", Context.MODE_PRIVATE).edit();
		editor.putInt("folder_type", a);
		editor.commit();
	}

	public static String getFeedbackEmail(Context context) {
		return context.getSharedPreferences("feedback", 0).getString("email", null);
	}

	public static void saveFeedbackEmail(Context context, String email) {
		Editor editor = context.getSharedPreferences("feedback", 0).edit();
		editor.putString("email", email);
		editor.commit();
	}

	public static String getFeedbackInfo(Context context) {
		return context.getSharedPreferences("feedback", 0).getString("info", null);
	}

	public static void saveFeedbackInfo(Context context, String info) {
		Editor editor = context.getSharedPreferences("feedback", 0).edit();
		editor.putString("info", info);
		editor.commit();
	}

	public static void saveShelfViewCurrentShow(Context context,String oriFolder) {
		Editor editor = context.getSharedPreferences("customer",Context.MODE_PRIVATE).edit();
		editor.putString("shelfviewcurrentshow", oriFolder);
		editor.commit();
	}

	public static String getShelfViewCurrentShow(Context context) {
		 SharedPreferences sharedPreferences = context.getSharedPreferences("customer",0);
		 return sharedPreferences.getString("shelfviewcurrentshow", "");
	}

	/**
	 * Returns {maxWait, maxRun}. A stored value wins; otherwise maxRun falls back to 100 when
	 * publicVersion is set and to 1 when it is not.
	 */
	public static int[] getMaxRunAndWait(Context context) {
		int[] values = new int[2];
		SharedPreferences pf = context.getSharedPreferences("customer", 0);
		values[0] = pf.getInt(maxWaitKey, defaultMaxWait);
		if (publicVersion) {
			values[1] = pf.getInt(maxRunKey, maxRunPublic);
		} else {
			values[1] = pf.getInt(maxRunKey, defaultMaxRun);
		}
		return values;
	}

	/**
	 * A null or empty URL is unsupported. Any other URL is supported unless it equals an entry of
	 * AppState's list, and a null list supports every URL.
	 */
	public static boolean isSupportedJumpUrl(String url) {
		boolean ret = false;
		if (!TextUtils.isEmpty(url)) {
			String blackList[] = AppState.getUnsupportedJumpUrls();
			if (blackList != null) {
				boolean isInBlacklist = false;
				for (int i=0; i<blackList.length; i++) {
					if (blackList[i].equals(url)) {
						isInBlacklist = true;
						break;
					}
				}
				if (!isInBlacklist) {
					ret = true;
				}
			} else {
				ret = true;
			}
		}
		return ret;
	}

	/**
	 * Picks a storage root, then appends the stored "autostoredirectory" (default "/Books/") with
	 * a trailing separator. A single root is used directly, and no roots give null. With several
	 * roots, the stored "autostore" value decides which root is used.
	 */
	public static String getAutoStoreDownloadDirectory(Context context) {
		String result = null;
		StorageCoverManager scm = StorageCoverManager.peekInstance();
		ArrayList allStoreDiskPath = scm.getAllStoreDiskPaths();// 获取当前设备的所有的存储路径
        String auto = null ;
        boolean use_second_partition = true;
		if (1 == allStoreDiskPath.size()) {
        	// 只有一个分区时，使用这个分区
        	auto = (String)allStoreDiskPath.get(0);
        } else {
        	if (allStoreDiskPath.size() == 0) {
        		// 一个分区都没有？
        		auto = null;
        	} else {
        		// 多个分区
        		SharedPreferences sharedPreferences = context.getSharedPreferences("customer", 0);
        		auto = sharedPreferences.getString("autostore", File.separator + "sdcard");
        		// The default "/sdcard" picks the first root, or the second when the first root's
        		// path contains "usb" or the API level is 16 or 17. Example: roots ["/mnt/usb",
        		// "/mnt/sd"] give "/mnt/sd/Books/". Any other stored value is kept if it is an
        		// existing directory; otherwise the first root replaces it and is saved.
        		if (auto.equals(File.separator + "sdcard")) {
        			if (!allStoreDiskPath.isEmpty()) {
        				if (allStoreDiskPath.size() > 1) {
        	        		String second = (String)allStoreDiskPath.get(0);
        	        		String lowerSecond = second.toLowerCase();
        	        		if (lowerSecond.contains("usb") || Build.VERSION.SDK_INT == 16 || Build.VERSION.SDK_INT == 17) {
            					use_second_partition = false;
            					auto = (String)allStoreDiskPath.get(1);
        	        		}
        	        	}
        	        	if (use_second_partition) {
        	        		// 放在第一个分区
        	        		auto = (String)allStoreDiskPath.get(0);
    					}
                	} else {
                    	// 分区个数为0，兼容处理，不做处理
                		auto = null;
                	}
            	} else {
            		File f = new File(auto);
            		if (!f.exists() || !f.isDirectory()) {
            			auto = (String)allStoreDiskPath.get(0);
            			sharedPreferences.edit().putString("autostore", auto).commit();
            		}
            	}
        	}
        }
		String targetDirectory = null;
		if (auto != null) {
			targetDirectory = context.getSharedPreferences("customer", 0).getString("autostoredirectory", File.separator+"Books/");
			if (!targetDirectory.endsWith(File.separator)) {
				targetDirectory += File.separator;
			} 
			if (0 != targetDirectory.length() && targetDirectory.charAt(targetDirectory.length() - 1) != File.separator.charAt(0)) {
				targetDirectory += File.separator;
			}
			result = auto + targetDirectory;
		}
		return result;
	}
	
	/**
	 * Collects readable .png covers from every root. If the file is absent, it falls back to the
	 * name cut at "-crc": path "book-123" with crc 123 tries "book". A path without "-" + crc has
	 * no fallback. A file that exists but is unreadable gets no fallback.
	 */
	public static ArrayList getIconFiles(String path,long crc) {
		ArrayList icon_exist_file = new ArrayList();
		StorageCoverManager scm = StorageCoverManager.peekInstance();
		ArrayList all_store_disk_path = scm.getAllStoreDiskPaths();
		for (int i = 0; i < all_store_disk_path.size(); i++) {
			File icon_file = new File((String)all_store_disk_path.get(i) + File.separator +
					".pictures/" + path + ".png");
			// Each root adds at most one file, either the full name or its fallback, so the list
			// holds zero to one entry per root.
			if (icon_file.exists() && icon_file.isFile()
					&& icon_file.canRead()) {
				icon_exist_file.add(icon_file);
			} else if (!icon_file.exists()){
				// fall back to the name without the "-crc" suffix
				int index = path.indexOf("-" + String.valueOf(crc));
				String oldFile = index < 0 ? path : path.substring(0,index);
				File old_file = new File((String)all_store_disk_path.get(i) + File.separator +
						".pictures/" + oldFile + ".png");
				if (old_file.exists() && old_file.isFile()
						&& old_file.canRead()) {
					icon_exist_file.add(old_file);
				}
			}
		}

		return icon_exist_file;
		
	}

	/**
	 * With one root, its ".pictures/" directory is used, and with none the result is null. With
	 * several roots, the default "/sdcard" resolves to that path's canonical form instead of a
	 * listed root, and an IOException gives null. A stored value that is not an existing directory
	 * is replaced by the first root and saved. This method uses getInstance, whereas the other
	 * lookups use peekInstance.
	 */
	public static String getIconStoreDirectory(Context context) {
		String iconstoreDirectory = null;
		StorageCoverManager scm = StorageCoverManager.getInstance();
		ArrayList allStoreDiskPath = scm.getAllStoreDiskPaths();// 获取当前设备的所有的存储路径
		if (1 == allStoreDiskPath.size()) {
			// 只有一个分区时，使用这个分区
			iconstoreDirectory = (String)allStoreDiskPath.get(0) + File.separator + ".pictures/";
		} else {
			if (allStoreDiskPath.size() == 0) {
				// 一个分区都没有？
				iconstoreDirectory = null;
			} else {
				// 多个分区
				SharedPreferences sharedPreferences = context.getSharedPreferences("customer", 0);
				String auto = sharedPreferences.getString("autostore", File.separator + "sdcard");
				if (auto.equals(File.separator + "sdcard")) {
					File f = new File(auto);
					try {
						auto = f.getCanonicalFile().getAbsolutePath();
						iconstoreDirectory = auto  + File.separator + ".pictures/";
					} catch(IOException e) {
						iconstoreDirectory = null;
					}
					
				} else {
					File f = new File(auto);
					if (!f.exists() || !f.isDirectory()) {
						auto = (String)allStoreDiskPath.get(0);
						sharedPreferences.edit().putString("autostore", auto).commit();
					}
					iconstoreDirectory = auto + File.separator + ".pictures/";
				}
			}
		}
		return iconstoreDirectory;
	}
	
}
