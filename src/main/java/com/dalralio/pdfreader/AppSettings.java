/*
 * Holds the reader's settings in one lazily created shared instance. Supplying a context and
 * document Uri loads them from the default shared preferences, and storeSettingStatus writes them
 * back. Loading also applies the requested screen orientation to the activity and fills the static
 * drawable ids for the current language. Per-book crop state goes separately: checkBookHasCrop
 * parses a status and an 'I'-separated rate string, and storeCropStatus writes them to the book's
 * Uri through the content resolver. setSettingContext must run first, because every preference,
 * resource and system-setting call goes through the stored context.
 */
package com.dalralio.pdfreader;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.DisplayMetrics;

import com.dalralio.R;

import java.util.Locale;

public class AppSettings {
	
	/**
	 * String resource ids, not keys. getResString turns each into its text, and that text is the
	 * preference key read in loadSettingStatus and written in storeSettingStatus.
	 */
	public static final int SETTING_ROTATE_SCREEN = R.string.screen_rotate;
	public static final int SETTING_TIME_OUT = R.string.screen_timeout;
	public static final int SETTING_DISPEAR_COMMENT_MODE = R.string.not_show_comment;
	public static final int SETTING_FLIP_MODE = R.string.flip_effect;
	public static final int SETTING_TURN_PAGE_MODE = R.string.vertival_scroll;
	public static final int SETTING_DISPLAY_MODE = R.string.display_mode;
	public static final int SETTING_Z8_PEN_WRITE = R.string.z8_write;
	public static final int SETTING_REMOVE_FLIPBUTTON = R.string.removeflipbutton;
	public static final int SETTING_NIGHT_MODE = 9;
	public final static int SETTING_TURN_PAGE_DIRECTION_INDEX = R.string.turn_page_dir;

	/**
	 * Stored under the page_display_model preference key. sensorAppRotate forces landscape
	 * whenever the value is PAIR.
	 */
	public static final int PAGE_DISPLAY_MODE_SINGLE = 0;
	public static final int PAGE_DISPLAY_MODE_PAIR = 1;
	
	/**
	 * Values for mTurnPageDirection, persisted as an index under SETTING_TURN_PAGE_DIRECTION_INDEX
	 * with a default of 0.
	 */
	public static final int TURN_PAGE_FREE = 0;
	public static final int TURN_PAGE_VERTICAL = 1;
	public static final int TURN_PAGE_HORIZONTAL = 2;
	
	/**
	 * Options for mTimeOutStatus. screenTimeOutChange turns each into a system screen-off timeout
	 * in milliseconds, and any other value writes nothing.
	 */
	public static final int TIME_OUT_01 = 1;
	public static final int TIME_OUT_02 = 2;
	public static final int TIME_OUT_03 = 3;
	public static final int TIME_OUT_04 = 4;
	
	/**
	 * Several constant groups share numbers. SYSTEM, NO_CROP and TURN_PAGE_FREE are 0; AUTO and
	 * VERTICAL are 1; HORIZONTAL and MANUAL are 2. A stored 1 in mScreenStatus therefore means
	 * portrait in sensorAppRotate, whichever name was used to set it.
	 */
	public static final int SYSTEM = 0;
	public static final int AUTO = 1;
	public static final int HORIZONTAL = 2;
	
	public static final int NO_CROP = 0;
	public static final int ZOOM = 3;
	
	
	public static final int VERTICAL = 1;

	//cash system
	public static final int ANNOT_CASH_NO_CHANGE = 0;
	/**
	 * Values for the static needSaveAnnotFinally, which clear() puts back to ANNOT_CASH_NO_CHANGE.
	 */
	public static final int ANNOT_CASH_SAVE = 1;
	public static final int ANNOT_CASH_SAVE_FINISHED = -1;
	
	/**
	 * Drawable ids assigned by initTabDrawableRes on every load. They stay 0 until
	 * setSettingContext has run once.
	 */
	public static int READ_MODE_NORMAL;
	public static int READ_MODE_INVERSE;
	public static int READ_MODE_SHADE;
	public static int READ_MODE_GRAY;
	public static int READ_MODE_NORMAL_UNSELECTED;
	public static int READ_MODE_NORMAL_SELECTED;
	public static int READ_MODE_INVERSE_UNSELECTED;
	public static int READ_MODE_INVERSE_SELECTED;
	public static int READ_MODE_SHADE_UNSELECTED;
	public static int READ_MODE_SHADE_SELECTED;
	public static int READ_MODE_GRAY_UNSELECTED;
	public static int READ_MODE_GRAY_SELECTED;
	public static int READ_MODE_PROTECTEDEYE_UNSELECTED;
	public static int READ_MODE_PROTECTEDEYE_SELECTED;
	public static int READ_MODE_NIGHT_UNSELECTED;
	public static int READ_MODE_NIGHT_SELECTED;
	
	/**
	 * Written to the book's _mark6page column when cropping is cleared. LIGHTLEFTSHOWTIMES is the
	 * preference key for the remaining light-tip count.
	 */
	private final static String NOCROPMODE = "settings_cropstatus_nocrop";
	private final static String LIGHTLEFTSHOWTIMES = "light_showtimes_tips";
	
	/**
	 * Single shared instance created by getSettingInstanse and dropped by clear().
	 */
	private static AppSettings gSettings = null;
	
	public static int TAB_SWITCH_OPEN;
	public static int TAB_SWITCH_CLOSE;
	public static int TAB_SWITCH_LIGHT;
	public static int TAB_SWITCH_SHARE;
	public static int TAB_SWITCH_CROP;
	public static int TAB_SWITCH_COMMENT;
	public static int TAB_SWITCH_SETTING;
	public static int TAB_SWITCH_LIGHT_SELECT;
	public static int TAB_SWITCH_SHARE_SELECT;
	public static int TAB_SWITCH_CROP_SELECT;
	public static int TAB_SWITCH_COMMENT_SELECT;
	public static int TAB_SWITCH_SETTING_SELECT;
	

	public static int TAB_SWITCH_ORI;
	
	public static int TAB_SWITCH_WIDTH;
	public static int TAB_SWITCH_HEIGHT;
	public static int TAB_SWITCH_SYS;
	public static int TAB_SWITCH_VERTICAL;
	public static int TAB_SWITCH_HORIZON;
	public static int TAB_SWITCH_MUL;

	public static int TAB_SWITCH_OPEN_WITH_ARROW;
	
	public static int LIGHT_HINT;
	/**
	 * Static and public, so any code may read or change it without going through an instance.
	 */
	public static float BRIGHTNESS = 0;
	
	/**
	 * View ids used as mode identifiers. mFlipMode and mFlipDirection are never written by
	 * storeSettingStatus, so each new instance starts again from these defaults.
	 */
	public static int FLIP_MODE_SMOOTH = R.id.viewReflow;
	public static int FLIP_MODE_DIALOG = R.id.dialogCatalogue;
	public static int FLIP_DIRECTION_LAND = R.id.settings_flipmode_direction_horizontal;
	public static int FLIP_DIRECTION_PORT = R.id.settings_flipmode_direction_vertical;
	public static int FLIP_DIRECTION_NONE = R.id.settings_flipmode_direction_none;
	
	public static int mSystemBring = R.string.system_brig;
	
 	public static int mWordSelectType = R.string.word_select_type;
 	
 	/**
 	 * Static, so the flag outlives any one instance until clear() resets it.
 	 */
 	public static int needSaveAnnotFinally = ANNOT_CASH_NO_CHANGE;
 	
	private Context mContext;
	private Uri mUri;
	
	private boolean mIsFlipPage;
	private boolean mIsShowComment;
	private boolean mIsTurnPage;
	private boolean mIsZ8PenWriteOpen;
	private boolean mIsFlipButtonExsit;
	private boolean mIsSystemBrig;
	
	private int mPageDisplayModel = PAGE_DISPLAY_MODE_PAIR;
	private int mTurnPageDirection;
	/**
	 * Orientation choice read by sensorAppRotate, one of SYSTEM, VERTICAL or HORIZONTAL.
	 */
	private int mScreenStatus;
	
	private int mTimeOutStatus = TIME_OUT_02;
	private int mSystemTimeout;
	/**
	 * Float preference that defaults to -2 both when the key is missing and when loading fails.
	 */
	private float mDisplayModeStatus;
	private int mLightLeftTipTimes;
	/**
	 * Default that is kept when no top_padding preference exists; loadSettingStatus uses the same
	 * -10000 fallback.
	 */
	private int mToppadding = -10000;
	
	private int mScreenWidth;
	private int mScreenHeight;
	/**
	 * Per-book crop mode. It is set by checkBookHasCrop or setCropStatus, and storeCropStatus
	 * saves it to mUri rather than to preferences.
	 */
	private int mCropStatus;
	/**
	 * Manual crop uses three rates and zoom uses four. The getters return these same arrays, so
	 * changes a caller makes to them reach storeCropStatus.
	 */
	private float[] mManualRate = new float[]{0,0,0};
	private float[] mZoomRate = new float[]{0,0,0,0};
	private int mFlipMode= FLIP_MODE_SMOOTH;
	private int mFlipDirection= FLIP_DIRECTION_LAND;
	private ViewMode mViewMode = new ViewMode();
	
	/**
	 * The book id, ad page number and ad path are held only in memory and never persisted here.
	 */
	private int mBookId = 0;
	private int mAdPageNo = 0;
	private String mAdPath = "null";//广告图下载地址
	private DisplayMetrics myMetrics;
	
	/**
	 * Computes the display dpi from the density factor, so a density of 2.0 gives 320. The metrics
	 * are read once and cached. Without a context it returns 0 and caches nothing, and the context
	 * must be an Activity for the cast to succeed.
	 */
	public int getDisplayDPI()
	{
		if (myMetrics == null)
		{
			if (mContext == null)
				return 0;
			myMetrics = new DisplayMetrics();
			((Activity)mContext).getWindowManager().getDefaultDisplay().getMetrics(myMetrics);
		}
		return (int)(myMetrics.density * 160);
	}
	
	/**
	 * Synchronized so concurrent first calls create only one instance. Fields keep their
	 * initializer defaults until setSettingContext loads them.
	 */
	public synchronized static AppSettings getSettingInstanse(){
		if(gSettings==null)
			gSettings = new AppSettings();
		return gSettings;
	}
	
	/**
	 * Drops the shared reference so the next getSettingInstanse builds a fresh instance. Callers
	 * still holding this object keep using it. Also resets the static annotation-save flag.
	 */
	public void clear()
	{
		gSettings = null;
		AppSettings.needSaveAnnotFinally = ANNOT_CASH_NO_CHANGE;
	}

	public int getTurnPageDirStatus()
	{
		return mTurnPageDirection;
	}

	/**
	 * Entry point that must precede the other methods. It stores the context and Uri, then loads
	 * preferences, which also requests an orientation and picks the drawable set.
	 */
	public void setSettingContext(Context context, Uri uri){
		mContext = context;
		mUri = uri;
		loadSettingStatus();
	}
	
	/**
	 * Called only when loading throws. It removes five stored keys so their defaults apply on the
	 * next load.
	 */
	private  void resetSettingStatus(){
		SharedPreferences prf = PreferenceManager.getDefaultSharedPreferences(mContext);
		SharedPreferences.Editor sharedata = prf.edit();
		sharedata.remove(getResString(SETTING_DISPEAR_COMMENT_MODE));
		sharedata.remove(getResString(SETTING_FLIP_MODE));
		sharedata.remove(getResString(SETTING_TURN_PAGE_MODE));
		sharedata.remove(getResString(SETTING_DISPLAY_MODE));
		sharedata.remove(getResString(SETTING_ROTATE_SCREEN));
		sharedata.commit();
	}
	
	/**
	 * Each typed getter throws if a key holds a value of another type. Fields read before the
	 * failing key keep their loaded values; the catch then overrides a subset. Defaults differ
	 * between the two paths: a missing comment key loads as true, but the failure path sets false.
	 * Orientation and drawables are applied on both paths.
	 */
	private  void loadSettingStatus(){
		SharedPreferences prf = PreferenceManager.getDefaultSharedPreferences(mContext);
		try {
			int viewMode = prf.getInt(ViewMode.PREF_KEY, 0);
			setCurrentViewMode(viewMode);
			mIsSystemBrig = prf.getBoolean(getResString(mSystemBring), false);
			mIsShowComment = prf.getBoolean(getResString(SETTING_DISPEAR_COMMENT_MODE), true);
			mIsZ8PenWriteOpen = prf.getBoolean(getResString(SETTING_Z8_PEN_WRITE), true);
			mIsFlipPage = prf.getBoolean(getResString(SETTING_FLIP_MODE), true);
			mIsTurnPage = prf.getBoolean(getResString(SETTING_TURN_PAGE_MODE), true);
			mIsFlipButtonExsit = prf.getBoolean(getResString(SETTING_REMOVE_FLIPBUTTON), false);
			mDisplayModeStatus = prf.getFloat(getResString(SETTING_DISPLAY_MODE), -2);
			mScreenStatus = prf.getInt(getResString(SETTING_ROTATE_SCREEN), SYSTEM);
			mTimeOutStatus = prf.getInt(getResString(SETTING_TIME_OUT), TIME_OUT_02);
			mLightLeftTipTimes = prf.getInt(LIGHTLEFTSHOWTIMES, 3);
			mToppadding = prf.getInt("top_padding", -10000);
			mTurnPageDirection = prf.getInt(getResString(SETTING_TURN_PAGE_DIRECTION_INDEX), 0);
			// whether single page or double pages are displayed
			mPageDisplayModel = prf.getInt(getResString(R.string.page_display_model), AppSettings.PAGE_DISPLAY_MODE_SINGLE);
		} catch (Exception e) {
			resetSettingStatus();
			mIsShowComment = false;
			mIsFlipPage= false;
			mDisplayModeStatus = -2;
			mScreenStatus = SYSTEM;
			mLightLeftTipTimes = 0;
			mTimeOutStatus = TIME_OUT_02;
		}
		sensorAppRotate();

		initTabDrawableRes();
	}
	
	/**
	 * Any language code of exactly "zh" selects the first drawable set, and every other language
	 * selects the _en set. The static fields are overwritten on each load.
	 */
	private void initTabDrawableRes() {
		
		if (Locale.getDefault().getLanguage().equals("zh")) {
			AppSettings.READ_MODE_NORMAL = R.drawable.read_normal;
			AppSettings.READ_MODE_INVERSE= R.drawable.read_invert;
			AppSettings.READ_MODE_SHADE= R.drawable.read_shade;
			AppSettings.READ_MODE_GRAY= R.drawable.read_gray;
			AppSettings.READ_MODE_NORMAL_UNSELECTED = R.drawable.read_model_normal;
			AppSettings.READ_MODE_NORMAL_SELECTED = R.drawable.read_model_normal_select;
			AppSettings.READ_MODE_INVERSE_UNSELECTED = R.drawable.read_model_invert_color;
			AppSettings.READ_MODE_INVERSE_SELECTED = R.drawable.read_model_invert_color_select;
			AppSettings.READ_MODE_SHADE_UNSELECTED = R.drawable.read_model_shade;
			AppSettings.READ_MODE_SHADE_SELECTED = R.drawable.read_model_shade_select;
			AppSettings.READ_MODE_GRAY_UNSELECTED = R.drawable.read_model_gray;
			AppSettings.READ_MODE_GRAY_SELECTED = R.drawable.read_model_gray_select;
			AppSettings.READ_MODE_PROTECTEDEYE_UNSELECTED = R.drawable.read_model_protecteye_unselected;
			AppSettings.READ_MODE_PROTECTEDEYE_SELECTED = R.drawable.read_model_protecteye_selected;
			AppSettings.READ_MODE_NIGHT_UNSELECTED = R.drawable.read_model_night_unselected;
			AppSettings.READ_MODE_NIGHT_SELECTED = R.drawable.read_model_night_selected;
				
			AppSettings.TAB_SWITCH_OPEN = R.drawable.tab_switch_open;
			AppSettings.TAB_SWITCH_CLOSE = R.drawable.tab_switch_close;
			AppSettings.TAB_SWITCH_LIGHT = R.drawable.tab_r1_c1;
			AppSettings.TAB_SWITCH_SHARE = R.drawable.tab_r1_c2;
			AppSettings.TAB_SWITCH_CROP = R.drawable.tab_r1_c3;
			AppSettings.TAB_SWITCH_COMMENT = R.drawable.tab_r1_c4;
			AppSettings.TAB_SWITCH_SETTING = R.drawable.tab_r1_c5;
			AppSettings.TAB_SWITCH_LIGHT_SELECT = R.drawable.tab_r1_c1_select;
			AppSettings.TAB_SWITCH_SHARE_SELECT = R.drawable.tab_r1_c2_select;
			AppSettings.TAB_SWITCH_CROP_SELECT = R.drawable.tab_r1_c3_select;
			AppSettings.TAB_SWITCH_COMMENT_SELECT = R.drawable.tab_r1_c4_select;
			AppSettings.TAB_SWITCH_SETTING_SELECT = R.drawable.tab_r1_c5_select;
			LIGHT_HINT = R.drawable.light_tip2;
		}
		else
		{
			AppSettings.READ_MODE_NORMAL = R.drawable.read_normal_en;
			AppSettings.READ_MODE_INVERSE= R.drawable.read_invert_en;
			AppSettings.READ_MODE_SHADE= R.drawable.read_shade_en;
			AppSettings.READ_MODE_GRAY= R.drawable.read_gray_en;
			AppSettings.READ_MODE_NORMAL_UNSELECTED = R.drawable.read_model_normal_en;
			AppSettings.READ_MODE_NORMAL_SELECTED = R.drawable.read_model_normal_select_en;
			AppSettings.READ_MODE_INVERSE_UNSELECTED = R.drawable.read_model_invert_color_en;
			AppSettings.READ_MODE_INVERSE_SELECTED = R.drawable.read_model_invert_color_select_en;
			AppSettings.READ_MODE_SHADE_UNSELECTED = R.drawable.read_model_shade_en;
			AppSettings.READ_MODE_SHADE_SELECTED = R.drawable.read_model_shade_select_en;
			AppSettings.READ_MODE_GRAY_UNSELECTED = R.drawable.read_model_gray_en;
			AppSettings.READ_MODE_GRAY_SELECTED = R.drawable.read_model_gray_select_en;
			AppSettings.READ_MODE_PROTECTEDEYE_UNSELECTED = R.drawable.read_model_protecteye_unselected_en;
			AppSettings.READ_MODE_PROTECTEDEYE_SELECTED = R.drawable.read_model_protecteye_selected_en;
			AppSettings.READ_MODE_NIGHT_UNSELECTED = R.drawable.read_model_night_unselected_en;
			AppSettings.READ_MODE_NIGHT_SELECTED = R.drawable.read_model_night_selected_en;
			
			AppSettings.TAB_SWITCH_OPEN = R.drawable.tab_switch_open_en;
			AppSettings.TAB_SWITCH_CLOSE = R.drawable.tab_switch_close_en;
			AppSettings.TAB_SWITCH_LIGHT = R.drawable.tab_r1_c1_en;
			AppSettings.TAB_SWITCH_SHARE = R.drawable.tab_r1_c2_en;
			AppSettings.TAB_SWITCH_CROP = R.drawable.tab_r1_c3_en;
			AppSettings.TAB_SWITCH_COMMENT = R.drawable.tab_r1_c4_en;
			AppSettings.TAB_SWITCH_SETTING = R.drawable.tab_r1_c5_en;
			AppSettings.TAB_SWITCH_LIGHT_SELECT = R.drawable.tab_r1_c1_select_en;
			AppSettings.TAB_SWITCH_SHARE_SELECT = R.drawable.tab_r1_c2_select_en;
			AppSettings.TAB_SWITCH_CROP_SELECT = R.drawable.tab_r1_c3_select_en;
			AppSettings.TAB_SWITCH_COMMENT_SELECT = R.drawable.tab_r1_c4_select_en;
			AppSettings.TAB_SWITCH_SETTING_SELECT = R.drawable.tab_r1_c5_select_en;
			LIGHT_HINT = R.drawable.light_tip2_en;
		}
	}

	/**
	 * Writes every persisted field, then restores the saved system timeout so the reader's
	 * override does not outlast the session. It commits, saves crop state to the book Uri, and
	 * finally uses up one light tip. decrementLightTips sets the count to -1 after saving, so the
	 * >= 0 check stops a second decrement in the same session.
	 */
	public  void storeSettingStatus(){
		SharedPreferences prf = PreferenceManager.getDefaultSharedPreferences(mContext);
		SharedPreferences.Editor sharedata = prf.edit();
		sharedata.putInt(ViewMode.PREF_KEY, mViewMode.getMode());
		sharedata.putBoolean(getResString(SETTING_DISPEAR_COMMENT_MODE), mIsShowComment);
		sharedata.putBoolean(getResString(SETTING_Z8_PEN_WRITE), mIsZ8PenWriteOpen);
		sharedata.putBoolean(getResString(SETTING_FLIP_MODE), mIsFlipPage);
		sharedata.putBoolean(getResString(SETTING_TURN_PAGE_MODE), mIsTurnPage);
		sharedata.putFloat(getResString(SETTING_DISPLAY_MODE), mDisplayModeStatus);
		sharedata.putBoolean(getResString(SETTING_REMOVE_FLIPBUTTON), mIsFlipButtonExsit);
		sharedata.putInt(getResString(SETTING_ROTATE_SCREEN), mScreenStatus);
		sharedata.putInt(getResString(SETTING_TIME_OUT), mTimeOutStatus);
		sharedata.putInt(getResString(SETTING_TURN_PAGE_DIRECTION_INDEX), mTurnPageDirection);
		sharedata.putInt(getResString(R.string.page_display_model), mPageDisplayModel);
		resetTimeOut();
		sharedata.putBoolean(getResString(mSystemBring), mIsSystemBrig);
		sharedata.putInt("top_padding", mToppadding);
		sharedata.commit();
		// store the crop rate
		storeCropStatus();
		// use the last way to reduce light tips left time;
		if (mLightLeftTipTimes >= 0)
			decrementLightTips();
	}

	public int getTimeOutStatus() {
		return mTimeOutStatus;
	}

	/**
	 * Writes back the timeout captured by resetScreenTimeOut. Before that capture mSystemTimeout
	 * is 0.
	 */
	public  void resetTimeOut() {
		Settings.System.putInt(mContext.getContentResolver(), "screen_off_timeout", mSystemTimeout);
	}
	
	/**
	 * Captures the current system timeout first, so TIME_OUT_01 and resetTimeOut can restore it.
	 * If the setting is missing, the previous mSystemTimeout is kept. It then reapplies the stored
	 * option.
	 */
	public  void resetScreenTimeOut(){
		try {
			mSystemTimeout = Settings.System.getInt(mContext.getContentResolver(), "screen_off_timeout");
		} catch (Settings.SettingNotFoundException e) {
			e.printStackTrace();
		}
		SharedPreferences prf = PreferenceManager.getDefaultSharedPreferences(mContext);
		mTimeOutStatus = prf.getInt(getResString(SETTING_TIME_OUT),TIME_OUT_02);
		screenTimeOutChange();
	}
	
	/**
	 * TIME_OUT_02 sets 300000 ms (5 minutes), TIME_OUT_03 sets 600000 ms (10 minutes), and
	 * TIME_OUT_04 sets Integer.MAX_VALUE. TIME_OUT_01 keeps the captured system value.
	 */
	public  void screenTimeOutChange(){
		switch (mTimeOutStatus) {
		case TIME_OUT_01:{
			Settings.System.putInt(mContext.getContentResolver(), "screen_off_timeout", mSystemTimeout );
			break;
		}
		case TIME_OUT_02:{
			Settings.System.putInt(mContext.getContentResolver(), "screen_off_timeout", 300000);
			break;
		}
		case TIME_OUT_03:{
			Settings.System.putInt(mContext.getContentResolver(), "screen_off_timeout", 600000);
			break;
		}
		case TIME_OUT_04:{
			Settings.System.putInt(mContext.getContentResolver(), "screen_off_timeout", Integer.MAX_VALUE);
			break;
		}
		default:
		break;
		}	
	}
	
	/**
	 * Pair display wins over mScreenStatus and always locks landscape. Otherwise 0 follows the
	 * sensor, 1 locks portrait and 2 locks landscape. Unknown values leave the orientation
	 * unchanged. The context is cast to Activity.
	 */
	public void sensorAppRotate(){
		if (mPageDisplayModel == PAGE_DISPLAY_MODE_PAIR)
		{
			// dual page display is only shown in landscape mode
			((Activity)mContext).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			return;
		}
		switch (mScreenStatus) {
		case SYSTEM:{
			((Activity)mContext).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
			break;
		}
		case VERTICAL:{
			((Activity)mContext).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			break;
		}
		case HORIZONTAL:{
			((Activity)mContext).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			break;
		}
		default:
			break;
		}
	}
	
	/**
	 * An unparsable status becomes NO_CROP, which immediately clears the crop columns on mUri.
	 * AUTO needs no rates and falls through to default.
	 */
	public void checkBookHasCrop(String status, String mark){
		try{
			mCropStatus = Integer.parseInt(status);
		}catch (Exception e) {
			mCropStatus = NO_CROP;
		}
		
		switch (mCropStatus) {
		case NO_CROP:
			clearCropRateFromDb();
			break;
		// Splits the format written by storeCropStatus. For "1.0I2.0II3.0", indexOf("I") is 3 and
		// indexOf("II") is 7, giving "1.0", "2.0" and "3.0". On any parse failure the status drops
		// to NO_CROP, but rates parsed before the failure stay in the array.
		case MANUAL:
			try{
				String mark_first = mark.substring(0, mark.indexOf("I"));
				String mark_second = mark.substring(mark.indexOf("I")+1, mark.indexOf("II"));
				String mark_third = mark.substring(mark.indexOf("II")+2, mark.length());
				mManualRate[0] = Float.parseFloat(mark_first);
				mManualRate[1] = Float.parseFloat(mark_second);
				mManualRate[2] = Float.parseFloat(mark_third);
			}catch (Exception e) {
				mCropStatus = NO_CROP;
			}
			break;
		// For "1.0I2.0II3.0III4.0", the first occurrences are "I" at 3, "II" at 7 and "III" at 12,
		// giving 1.0, 2.0, 3.0 and then the text after index 15, 4.0.
		case ZOOM:
			try{
				String mark_first = mark.substring(0, mark.indexOf("I"));
				String mark_second = mark.substring(mark.indexOf("I")+1, mark.indexOf("II"));
				String mark_third = mark.substring(mark.indexOf("II")+2, mark.indexOf("III"));
				String mark_fourth = mark.substring(mark.indexOf("III")+3, mark.length());
				mZoomRate[0] = Float.parseFloat(mark_first);
				mZoomRate[1] = Float.parseFloat(mark_second);
				mZoomRate[2] = Float.parseFloat(mark_third);
				mZoomRate[3] = Float.parseFloat(mark_fourth);
			}catch (Exception e) {
				mCropStatus = NO_CROP;
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * Does nothing without a Uri. Otherwise it sets _extra to 0 and marks _mark6page with
	 * NOCROPMODE.
	 */
	private  void clearCropRateFromDb(){
		if(mUri!=null){
			ContentResolver resolver = mContext.getContentResolver();
			ContentValues values =  new ContentValues();
			values.put("_extra", 0);
			values.put("_mark6page",NOCROPMODE );
			resolver.update(mUri, values, null, null);
		}
	}
		
	/**
	 * Writes the crop mode and the rates joined by I, II and III to the book Uri; each branch
	 * skips the write when mUri is null. AUTO updates only _extra.
	 */
	private void storeCropStatus(){
		switch (mCropStatus) {
		case NO_CROP:
			clearCropRateFromDb();
			break;
		case AUTO:
			if(mUri!=null){
				ContentResolver resolver = mContext.getContentResolver();
				ContentValues values =  new ContentValues();
				values.put("_extra", AUTO);
				resolver.update(mUri, values, null, null);
			}
			break;
		case MANUAL:
			if(mUri!=null){
			ContentResolver resolver = mContext.getContentResolver();
			ContentValues values =  new ContentValues();
			String extra = String.valueOf(NO_CROP);
			String mark = null;
			// A zero in any manual rate stores the book as uncropped with a null mark. For
			// example, {1.0, 0, 2.0} writes _extra "0".
			if(mManualRate[0] != 0 && mManualRate[1] != 0 && mManualRate[2] != 0){
				extra = String.valueOf(MANUAL);
				mark = Float.toString(mManualRate[0])+"I"+Float.toString(mManualRate[1])+"II"+Float.toString(mManualRate[2]);
			}
			values.put("_extra", extra);
			values.put("_mark6page", mark);
			resolver.update(mUri, values, null, null);
			}
			break;
		case ZOOM:
			if(mUri!=null){
				ContentResolver resolver = mContext.getContentResolver();
				ContentValues values =  new ContentValues();
				String extra = String.valueOf(ZOOM);
				String mark = Float.toString(mZoomRate[0])+"I"+Float.toString(mZoomRate[1])+"II"+Float.toString(mZoomRate[2])+"III"+Float.toString(mZoomRate[3]);
				values.put("_extra", extra);
				values.put("_mark6page", mark);
				resolver.update(mUri, values, null, null);
		}
			break;
		default:
			break;
		}
		
	}
	
	public int getCropStatus() {
		return mCropStatus;
	}
	public void setCropStatus(int cropStatus) {
		this.mCropStatus = cropStatus;
	}
	
	public float getDisplayModeStatus() {
		return mDisplayModeStatus;
	}

	public void setDisplayModeStatus(float displayStatus) {
		this.mDisplayModeStatus = displayStatus;
	}

	public boolean isShowComment(){
		return mIsShowComment;
	}
	
	public boolean isFlipPageStatus() {
		return mIsFlipPage;
	}

	public boolean isTurnPageStatus() {
		return mIsTurnPage;
	}
	
	/**
	 * The default of 3 applies when no type has been stored under the word_select_type key.
	 */
	public int readHighLightType(){
		SharedPreferences iPref = PreferenceManager.getDefaultSharedPreferences(mContext);
		return iPref.getInt(mContext.getString(AppSettings.mWordSelectType), 3);
	}
	
	/**
	 * Writes straight to preferences, unlike most setters, which wait for storeSettingStatus.
	 */
	public void storeHighLightType(int type){
		SharedPreferences iPref = PreferenceManager.getDefaultSharedPreferences(mContext);
		SharedPreferences.Editor sharedata = iPref.edit();
		sharedata.putInt(mContext.getString(mWordSelectType),type);
		sharedata.commit();
	}

	public void setShowComment(boolean isShowComment){
		this.mIsShowComment = isShowComment;
	}

	public void setFlipPageStatus(boolean isFlipPage) {
		this.mIsFlipPage = isFlipPage;
	}

	public void setTurnPageStatus(boolean isTurnPage) {
		this.mIsTurnPage = isTurnPage;
	}

	/**
	 * Only updates memory. screenTimeOutChange must be called to apply the value, and
	 * storeSettingStatus to persist it.
	 */
	public void setTimeOutStatus(int timeOutStatus) {
		this.mTimeOutStatus = timeOutStatus;
	}
	
	public int getScreenStatus() {
		return mScreenStatus;
	}
	
	public void setScreenStatus(int screenStatus) {
		this.mScreenStatus = screenStatus;
	}

	public  boolean isZ8PenWriteOpen(){
		return mIsZ8PenWriteOpen;
	}
	
	public void setZ8PenWrite(boolean isOpen){
		this.mIsZ8PenWriteOpen = isOpen;
	}
	
	public void setFlipButtonexit(boolean isExsit){
		this.mIsFlipButtonExsit = isExsit;
	}
	
	public boolean isFlipButtonexit(){
		return mIsFlipButtonExsit;
	}

	public int getLightLeftTipTimes() {
		return mLightLeftTipTimes;
	}
	
	/**
	 * Persists the count minus one and then marks it as -1 in memory. getLightLeftTipTimes returns
	 * -1 for the rest of this instance, while the next load reads the decremented value.
	 */
	public void decrementLightTips(){
		if(mLightLeftTipTimes > 0){
			mLightLeftTipTimes = mLightLeftTipTimes - 1;
			SharedPreferences prf = PreferenceManager.getDefaultSharedPreferences(mContext);
			SharedPreferences.Editor sharedata = prf.edit();
			sharedata.putInt(LIGHTLEFTSHOWTIMES, mLightLeftTipTimes);
			sharedata.commit();
			mLightLeftTipTimes = -1;
		}
	}

	public void setLightLeftTipTimes(int lightLeftTipTimes) {
		this.mLightLeftTipTimes = lightLeftTipTimes;
	}

	public boolean isSystemBrig() {
		return mIsSystemBrig;
	}

	public void setSystemBrig(boolean isSystemBrig) {
		this.mIsSystemBrig = isSystemBrig;
	}
	
	public int getToppadding() {
		return mToppadding;
	}

	public void setToppadding(int toppadding) {
		mToppadding = toppadding;
	}
	
	public int getScreenWidth() {
		return mScreenWidth;
	}

	public int getScreenHeight()
	{
		return mScreenHeight;
	}

	public void setScreenWidth(int mScreenWidth) {
		this.mScreenWidth = mScreenWidth;
	}

	public void setScreenHeight(int mScreenHeight) {
		this.mScreenHeight = mScreenHeight;
	}

	public float[] getmManualRate() {
		return mManualRate;
	}

	public void setmManualRate(float[] mManualRate) {
		this.mManualRate = mManualRate;
	}

	public float[] getmZoomRate() {
		return mZoomRate;
	}

	public void setmZoomRate(float[] mZoomRate) {
		this.mZoomRate = mZoomRate;
	}

	public int getFlipMode() {
		return mFlipMode;
	}

	public void setFlipMode(int flipMode) {
		this.mFlipMode = flipMode;
	}
	
	/**
	 * Delegates to ViewMode; storeSettingStatus persists getMode() under ViewMode.PREF_KEY.
	 */
	public void setCurrentViewMode(int mode) {
		mViewMode.setMode(mode);
	}
	
	public ViewMode getCurrentViewMode()
	{
		return mViewMode;
	}
	
	public void setTurnPageDirectionStatus(int tPageSta)
	{
		mTurnPageDirection = tPageSta;
	}

	public int getFlipDirection() {
		return mFlipDirection;
	}

	public void setFlipDirection(int flipDirection) {
		this.mFlipDirection = flipDirection;
	}

	/**
	 * Declared after its use in switch cases, which is allowed because it is a compile-time
	 * constant. It equals HORIZONTAL.
	 */
	public static final int MANUAL = 2;
	
	/**
	 * Requires mContext, so any call before setSettingContext fails.
	 */
	private String getResString(int resKey){
		return mContext.getString(resKey);
	}

	public int getmBookId() {
		return mBookId;
	}

	public void setmBookId(int mBookId) {
		this.mBookId = mBookId;
	}

	public int getmAdPageNo() {
		return mAdPageNo;
	}

	public void setmAdPageNo(int mAdPageNo) {
		this.mAdPageNo = mAdPageNo;
	}

	/**
	 * Returns the field set by setmAdUrl, and the text "null" until then.
	 */
	public String getmAdUrl() {
		return mAdPath;
	}

	public void setmAdUrl(String mAdPath) {
		this.mAdPath = mAdPath;
	}

	public int getmPageDisplayModel() {
		return mPageDisplayModel;
	}

	/**
	 * Only takes effect on orientation when sensorAppRotate runs again, and on storage when
	 * storeSettingStatus runs.
	 */
	public void setmPageDisplayModel(int mPageDisplayModel) {
		this.mPageDisplayModel = mPageDisplayModel;
	}
}
