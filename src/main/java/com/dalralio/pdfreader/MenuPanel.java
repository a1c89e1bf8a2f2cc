/*
 * Runs the reader's on-screen menu: a top bar of title and page buttons, and a bottom tab bar
 * whose sub-panels are page seeking, brightness, sharing and crop, plus overlay views for manual
 * crop, zoom crop and comment drawing placed in the given frame layout. The constructor inflates
 * and attaches the tab layouts and finds the tab icons, and setupTabView must then run to find or
 * create the remaining widgets before updateTabs, setMode, refreshPageInfo or setEnabledFlag use
 * them. updateTabs shows one sub-panel and gives the matching tab its selected icon, while setMode
 * shows the overlay for the current interaction mode. State is shared with the AppSettings
 * singleton (top padding, brightness, crop status, stored zoom and manual crop rates) and read
 * from the PageController for page index and count.
 */
package com.dalralio.pdfreader;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dalralio.R;
import com.dalralio.pdfreader.adapter.ReadModeAdapter;
import com.dalralio.pdfreader.comment.CmtDrawView;
import com.dalralio.pdfreader.view.DynamicSeekBar;
import com.dalralio.pdfreader.view.HorizontialListView;
import com.dalralio.pdfreader.view.ManualCropView;
import com.dalralio.pdfreader.view.ReaderCallback;
import com.dalralio.pdfreader.view.RectSelectView;

/**
 * Implements BookmarkListener so bookmark changes made elsewhere refresh the top bar's bookmark
 * icon through OnBookmarkChanged.
 */
public final class MenuPanel implements BookmarkListener {
	/**
	 * Drawing view supplied by the caller; setupTabView adds it to frameLayout, setMode shows it
	 * only in MODE_COMMENT, and handleBack calls its doThisTime before hiding the comment
	 * controls.
	 */
	private CmtDrawView commentView;
	/**
	 * Created and added to frameLayout in setupTabView; null until then, which saveManualRate
	 * checks for.
	 */
	ManualCropView manualCropPanel;
	private ReaderCallback readerCallback;
	Activity activity;
	TextView pageNumberView;
	private DynamicSeekBar pageSeekBar;
	private TextView titleView;
	RelativeLayout tabLayout;
	private View defaultTabView;
	private View shareTabView;
	private View lightTabView;
	private View aboveTabView;
	private ViewGroup tabContainer;
	private ImageView displayTab;
	private ImageView shareTab;
	private ImageView cropTab, annotTab, moreTab;
	private RectSelectView zoomCropPanel;
	private View zoomCropView;
	private RelativeLayout commentControl;
	
	/**
	 * Mode values accepted by setMode and dispatchTouch; MODE_ANNOT is stored by setMode but
	 * changes no view.
	 */
	private static final int MODE_NORMAL = 0;
	private static final int MODE_CROP = 1;
	private static final int MODE_MANUALCROP = 2;
	private static final int MODE_ANNOT = 3;
	private static final int MODE_COMMENT = 4;
	private static final int MODE_ZOOMCROP = 5;
	private View commentControlView;
	View manualCropLayout;
	View cropTabView;
	PageController documentView;
	
	/**
	 * Last value passed to setMode; dispatchTouch does not read it and uses its own argument.
	 */
	private int mode = MODE_NORMAL;
	private ImageView gotoButton;
	private ImageView searchButton;
	private ImageView contentButton;
	private ImageView bookmarkButton;
	
	private ImageView jumpPreButton;
	private ImageView pairDisplayButton;
	private CheckBox systemBrightBox;
	private View lightTipView;
	SeekBar lightSeekBar;
	private Drawable seekThumb;
	Context context;
	/**
	 * Set by every updateTabs call, including the crop and comment cases that return early in
	 * pair-page mode.
	 */
	int tabIndex = 0;
	int pageNumber = 1;

	/**
	 * Text of the form "current/count", for example "5/12", rebuilt by updateTabs, setupTabView
	 * and refreshPageInfo.
	 */
	String pageText = null;
	private String title = null;
	
	/**
	 * Tab indexes passed to selectTab and updateTabs; SETTING_TAB also opens SettingActivity from
	 * selectTab.
	 */
	private static final int DEFAULT_TAB = 0;
	private static final int LIGHT_TAB = 1;
	private static final int SHARE_TAB = 2;
	private static final int CROP_TAB = 3;
	private static final int COMMENT_TAB=4;
	private static final int SETTING_TAB = 5;
	
	
	/**
	 * Icon resource ids copied from AppSettings in the constructor; each tab has a plain and a
	 * selected variant, and updateTabs gives the selected one to the active tab only. The display
	 * tab uses the light icons.
	 */
	private int lightIcon ;
	private int shareIcon;
	private int cropIcon;
	private int commentIcon;
	private int settingIcon;
	private int lightSelectIcon;
	private int shareSelectIcon;
	private int cropSelectIcon;
	private int commentSelectIcon;
	
	private int settingSelectIcon;
	/**
	 * Host for the manual crop, zoom crop and comment overlays added in setupTabView.
	 */
	private FrameLayout frameLayout;
	
	
	
	/**
	 * create tabbar
	 */
	public MenuPanel(Context ctx, View layout, ReaderCallback callback, PageController docView,CmtDrawView cView) {
		context = ctx;
		readerCallback = callback;
		mode = MODE_NORMAL;
		// The context must be an Activity; any other Context fails this cast with
		// ClassCastException.
		activity = (Activity) context;
		commentView=cView;
		documentView = docView;
		frameLayout=(FrameLayout)layout;
		// tablogic_layout must already be in the activity's content view, or the next line throws
		// NullPointerException.
		tabLayout = (RelativeLayout) activity.findViewById(R.id.tablogic_layout);
		tabLayout.setGravity(Gravity.FILL);
		/**
		 * set top padding, if it's a kindle, no padding
		 */
		if ((android.os.Build.MODEL).contains("Kindle")) {
			AppSettings.getSettingInstanse().setToppadding(0);
		} else {
			if (AppSettings.getSettingInstanse().getToppadding() <= 0) {
				// post queues the runnable on the UI thread, so it runs after the constructor
				// returns rather than during it.
				tabLayout.post(new PaddingRunnable(this));
			} else if (AppSettings.getSettingInstanse().getToppadding() > 0) {
				tabLayout.setPadding(0, AppSettings.getSettingInstanse().getToppadding(), 0, 0);
			}
		}
		
		LayoutInflater inflater = activity.getLayoutInflater();
		
		// Inflated with no parent, so the root's own layout attributes are not applied; rll below
		// gives it full width and bottom alignment instead.
		View v = inflater.inflate(R.layout.tab, null);
		defaultTabView = v.findViewById(R.id.tab_above_view_tab_default);
		shareTabView =  v.findViewById(R.id.tab_above_view_tab_share);
		lightTabView =  v.findViewById(R.id.tab_above_view_tab_light);
		aboveTabView = v.findViewById(R.id.tab_above_view);
		cropTabView = v.findViewById(R.id.tab_above_view_tab_corp);
		// The crop buttons are wired once here; updateTabs looks them up again only to set their
		// pressed state from the stored crop status.
		Button crop_orginal_button = (Button) cropTabView.findViewById(R.id.tab03_orginal_corp_button);
		Button crop_auto_button = (Button) cropTabView.findViewById(R.id.tab03_auto_corp_button);
		Button crop_manle_button = (Button) cropTabView.findViewById(R.id.tab03_manle_corp_button);
		Button crop_see_button = (Button) cropTabView.findViewById(R.id.tab03_see_corp_button);

		crop_orginal_button.setOnClickListener(new CropOffListener(this));
		crop_auto_button.setOnClickListener(new AutoCropListener(this));
		crop_manle_button.setOnClickListener(new SwitchTabTwoListener(this));
		crop_see_button.setOnClickListener(new SwitchTabOneListener(this));
		

		// The top bar is added with a fixed height of 80 pixels, since RelativeLayout.LayoutParams
		// takes raw pixels rather than density-independent units.
		View tabTopLayout = inflater.inflate(R.layout.tab_top, null);
		RelativeLayout.LayoutParams rll = new RelativeLayout.LayoutParams(
		        RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		rll.addRule(RelativeLayout.CENTER_HORIZONTAL);
		rll.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		tabLayout.addView(v, rll);
		/**
		 * add tabbar
		 */
		RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, 80);
		p.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		tabLayout.addView(tabTopLayout, p);
		// tabContainer is the same object as tabLayout, so later findViewById calls search both
		// inflated layouts at once.
		tabContainer = tabLayout;
		// comment_control must exist in the activity layout; the comment layout inflated next is
		// attached to it at the bottom, and its close icon uses CommentCloseListener.
		commentControl = (RelativeLayout) activity.findViewById(R.id.comment_control);
		commentControlView = activity.getLayoutInflater().inflate(R.layout.comment_control_layout, null);
		rll = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		rll.addRule(RelativeLayout.CENTER_HORIZONTAL);
		rll.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		commentControl.addView(commentControlView,rll);
		ImageView c = (ImageView) commentControlView.findViewById(R.id.comment_layout_close);
		c.setOnClickListener(new CommentCloseListener(this));
		
		/**
		 * initialization view
		 */
		displayTab = (ImageView) tabContainer.findViewById(R.id.tab_display);
		shareTab = (ImageView) tabContainer.findViewById(R.id.tab_share);
		cropTab = (ImageView) tabContainer.findViewById(R.id.tab_crop);
		annotTab = (ImageView) tabContainer.findViewById(R.id.tab_annot);
	    moreTab = (ImageView) tabContainer.findViewById(R.id.tab_more);
	    
	    
	    lightIcon = AppSettings.TAB_SWITCH_LIGHT;
		shareIcon = AppSettings.TAB_SWITCH_SHARE;
		cropIcon = AppSettings.TAB_SWITCH_CROP;
		commentIcon = AppSettings.TAB_SWITCH_COMMENT;
		settingIcon = AppSettings.TAB_SWITCH_SETTING;
		
		lightSelectIcon = AppSettings.TAB_SWITCH_LIGHT_SELECT;
		shareSelectIcon = AppSettings.TAB_SWITCH_SHARE_SELECT;
		cropSelectIcon = AppSettings.TAB_SWITCH_CROP_SELECT;
		commentSelectIcon = AppSettings.TAB_SWITCH_COMMENT_SELECT;
		settingSelectIcon = AppSettings.TAB_SWITCH_SETTING_SELECT;
	}
	
	
	/**
	 * Field initializers run before the constructor body, so this listener already holds the panel
	 * when the constructor starts; updateTabs attaches this same instance to all five tabs on each
	 * call.
	 */
	private View.OnClickListener tabClickListener = new TabClickListener(this);
	
	/**
	 * update tabbar
	 * @param index
	 */
	private void updateTabs(int index) {
		// Stored before the switch, so the index changes even when a case returns early without
		// changing any view.
		tabIndex = index;
		switch (index) {
		case DEFAULT_TAB:
			if (defaultTabView != null) {
				defaultTabView.setVisibility(View.VISIBLE);
				// With no pages yet the break leaves the switch at once, skipping the sub-panel
				// and icon changes, but the listeners below are still attached and the comment is
				// still closed.
				if (documentView.getDocument().getPageCount() > 0) {
					// The index is used as shown; unlike refreshPageInfo, an index of 0 is not
					// mapped to 1 here.
					pageText = documentView.getPageIndex() + "/"
				            + documentView.getDocument().getPageCount();
					pageNumberView.setText(pageText);
					// The seek bar range is count minus one so progress equals index minus one: 10
					// pages give max 9 and page 4 gives progress 3. A one-page document gets max 1
					// instead of 0, with progress 0.
					int max = 0;
					if ((documentView.getDocument().getPageCount() - 1) > 0) {
						max = documentView.getDocument().getPageCount() - 1;
					} else {
						max = 1;
					}
					pageSeekBar.setMax(max);
					pageSeekBar.setProgress(documentView.getPageIndex() - 1);
					// Relies on pageSeekBar and seekThumb from setupTabView; called before that it
					// throws NullPointerException.
					updateBookmarkPosition();
					pageSeekBar.invalidate();
				} else {
					// no pages yet: leave the other tab views untouched
					break;
				}
				
			}
			if (aboveTabView != null) {
				aboveTabView.setVisibility(View.VISIBLE);
			}
			
			if (shareTabView != null)
				shareTabView.setVisibility(View.GONE);

			if (lightTabView != null)
				lightTabView.setVisibility(View.GONE);

			if (cropTabView != null)
				cropTabView.setVisibility(View.GONE);

			displayTab.setBackgroundResource(lightIcon);
			shareTab.setBackgroundResource(shareIcon);
			cropTab.setBackgroundResource(cropIcon);
			annotTab.setBackgroundResource(commentIcon);
			moreTab.setBackgroundResource(settingIcon);
			break;
		case LIGHT_TAB:
			if (aboveTabView != null) {
				aboveTabView.setVisibility(View.VISIBLE);
				// Brightness is a fraction and the bar runs in hundredths, so 0.5 becomes progress
				// 50; lightSeekBar exists only after setupTabView.
				lightSeekBar.setProgress((int) (AppSettings.BRIGHTNESS * 100));
			}
			
			if (defaultTabView != null)
				defaultTabView.setVisibility(View.GONE);

			if (shareTabView != null)
				shareTabView.setVisibility(View.GONE);

			if (lightTabView != null)
				lightTabView.setVisibility(View.VISIBLE);

			if (cropTabView != null)
				cropTabView.setVisibility(View.GONE);
			// The tip shows while tip views remain in AppSettings; lightTipView stays null if none
			// remained when setupTabView ran.
			if (lightTipView != null) {
				if (AppSettings.getSettingInstanse().getLightLeftTipTimes() > 0)
					lightTipView.setVisibility(View.VISIBLE);
			}

			displayTab.setBackgroundResource(lightSelectIcon);
			shareTab.setBackgroundResource(shareIcon);
			cropTab.setBackgroundResource(cropIcon);
			annotTab.setBackgroundResource(commentIcon);
			moreTab.setBackgroundResource(settingIcon);
			break;
		case SHARE_TAB:

			if (aboveTabView != null) {
				aboveTabView.setVisibility(View.VISIBLE);
			}
			
			if (shareTabView != null)
				shareTabView.setVisibility(View.VISIBLE);

			if (defaultTabView != null)
				defaultTabView.setVisibility(View.GONE);

			if (lightTabView != null)
				lightTabView.setVisibility(View.GONE);

			if (cropTabView != null)
				cropTabView.setVisibility(View.GONE);

			displayTab.setBackgroundResource(lightIcon);
			shareTab.setBackgroundResource(shareSelectIcon);
			cropTab.setBackgroundResource(cropIcon);
			annotTab.setBackgroundResource(commentIcon);
			moreTab.setBackgroundResource(settingIcon);
			break;
		case CROP_TAB:
			// In pair-page display (model 1) cropping is refused with a message, and the return
			// skips the icons, listeners and closeComment below.
			if (AppSettings.getSettingInstanse()
					.getmPageDisplayModel() == 1) {
				String noSupport = getString(R.string.pair_page_display_model_tips);
				MessageUtil.showMessage(noSupport, context);
				return;
			}

			if (aboveTabView != null) {
				aboveTabView.setVisibility(View.VISIBLE);
			}
			
			if (shareTabView != null)
				shareTabView.setVisibility(View.GONE);

			if (defaultTabView != null)
				defaultTabView.setVisibility(View.GONE);

			if (lightTabView != null)
				lightTabView.setVisibility(View.GONE);

			if (cropTabView != null) {

				cropTabView.setVisibility(View.VISIBLE);
			}
			
			// Exactly one button is shown pressed for crop status 0 to 3, in the order of the
			// buttons wired to CropOffListener, AutoCropListener, SwitchTabTwoListener and
			// SwitchTabOneListener; any other status leaves their pressed states unchanged.
			Button crop_oc_button = (Button) cropTabView.findViewById(R.id.tab03_orginal_corp_button);
			Button crop_au_button = (Button) cropTabView.findViewById(R.id.tab03_auto_corp_button);
			Button crop_ma_button = (Button) cropTabView.findViewById(R.id.tab03_manle_corp_button);
			Button crop_zo_button = (Button) cropTabView.findViewById(R.id.tab03_see_corp_button);
			int id = AppSettings.getSettingInstanse().getCropStatus();
			switch (id) {
			case 0:
				crop_oc_button.setPressed(true);
				crop_au_button.setPressed(false);
				crop_ma_button.setPressed(false);
				crop_zo_button.setPressed(false);
				break;
			case 1:

				crop_oc_button.setPressed(false);
				crop_au_button.setPressed(true);
				crop_ma_button.setPressed(false);
				crop_zo_button.setPressed(false);
				break;
			case 2:
				crop_oc_button.setPressed(false);
				crop_au_button.setPressed(false);
				crop_ma_button.setPressed(true);
				crop_zo_button.setPressed(false);
				break;
			case 3:
				crop_oc_button.setPressed(false);
				crop_au_button.setPressed(false);
				crop_ma_button.setPressed(false);
				crop_zo_button.setPressed(true);
				break;
			default:
				break;
			}

			displayTab.setBackgroundResource(lightIcon);
			shareTab.setBackgroundResource(shareIcon);
			cropTab.setBackgroundResource(cropSelectIcon);
			annotTab.setBackgroundResource(commentIcon);
			moreTab.setBackgroundResource(settingIcon);

			break;
		// Same pair-page refusal as the crop tab. Otherwise only aboveTabView is hidden and the
		// sub-panels keep their own visibility.
		case COMMENT_TAB:
			if (AppSettings.getSettingInstanse()
					.getmPageDisplayModel() == 1) {
				String noSupport = getString(R.string.pair_page_display_model_tips);
				MessageUtil.showMessage(noSupport, context);
				return;
			}
			if(aboveTabView != null){
				aboveTabView.setVisibility(View.GONE);
			}
			displayTab.setBackgroundResource(lightIcon);
			shareTab.setBackgroundResource(shareIcon);
			cropTab.setBackgroundResource(cropIcon);
			annotTab.setBackgroundResource(commentSelectIcon);
			moreTab.setBackgroundResource(settingIcon);

			break;
		case SETTING_TAB:
			
			/**
			 * hide tabtop
			 */
			if (aboveTabView != null) {
				aboveTabView.setVisibility(View.GONE);
			}
			if (shareTabView != null)
				shareTabView.setVisibility(View.GONE);

			if (defaultTabView != null)
				defaultTabView.setVisibility(View.GONE);

			if (lightTabView != null)
				lightTabView.setVisibility(View.GONE);

			if (cropTabView != null)
				cropTabView.setVisibility(View.GONE);

			displayTab.setBackgroundResource(lightIcon);
			shareTab.setBackgroundResource(shareIcon);
			cropTab.setBackgroundResource(cropIcon);
			annotTab.setBackgroundResource(commentIcon);
			moreTab.setBackgroundResource(settingSelectIcon);
			break;
		default:
			break;
		}

		displayTab.setOnClickListener(tabClickListener);
		shareTab.setOnClickListener(tabClickListener);
		cropTab.setOnClickListener(tabClickListener);
		annotTab.setOnClickListener(tabClickListener);
		moreTab.setOnClickListener(tabClickListener);

		// Runs on every path except the two early returns, so switching tabs always ends any open
		// comment action.
		readerCallback.closeComment();

	}
	/**
	 * 得到字符串资源 
	 * @param id
	 * @return
	 */
	String getString(int id) {
		return this.activity.getString(id);
	}
	/**
	 * store the visible part of the page as zoom rates (left, right, top, bottom)
	 */
	static void saveZoomRate(MenuPanel panel) {
		float height;
		float width;
		if (panel.documentView.useStoredPageSize) {
			height = panel.documentView.pageHeight;
			width = panel.documentView.pageWidth;
		} else {
			width = panel.documentView.getCurrentView().getDrawBounds()[2]
			        - panel.documentView.getCurrentView().getDrawBounds()[0];
			height = panel.documentView.getCurrentView().getDrawBounds()[3]
			        - panel.documentView.getCurrentView().getDrawBounds()[1];
		}
		float offsetX = panel.documentView.getOffsetX();
		float offsetY = panel.documentView.getOffsetY();
		float right = (AppSettings.getSettingInstanse().getScreenWidth() + offsetX) / width > 1.0F ? 1.0F
		        : (offsetX + AppSettings.getSettingInstanse().getScreenWidth()) / width;
		float bottom = (AppSettings.getSettingInstanse().getScreenHeight() + offsetY) / height > 1.0F ? 1.0F
		        : (AppSettings.getSettingInstanse().getScreenHeight() + offsetY) / height;
		float[] rates = { offsetX / width, right, offsetY / height, bottom };
		AppSettings.getSettingInstanse().setmZoomRate(rates);
	}
	/**
	 * store the manual crop edges as rates of the page (left, right, top)
	 */
	static void saveManualRate(MenuPanel panel) {
		if (panel.manualCropPanel != null && panel.documentView != null
		        && panel.documentView.getCurrentPage() != null) {
			float width = panel.documentView.getCurrentView().getWidth();
			float[] edges = panel.manualCropPanel.getCropEdges();
			float right;
			float left;
			// A page narrower than the screen sits centred, so half the spare width is subtracted.
			// Example: screen 1080 and page 800 give a margin of 140, so an edge at 240 becomes
			// (240 - 140) / 800 = 0.125. Only this branch caps left at 0 and right at 1.
			if (width < AppSettings.getSettingInstanse().getScreenWidth()) {
				// the page is centered horizontally on the screen
				float leftRate = (edges[0] - (AppSettings.getSettingInstanse().getScreenWidth() - width) / 2.0F) / width;
				float rightRate = (edges[1] - (AppSettings.getSettingInstanse().getScreenWidth() - width) / 2.0F) / width;
				right = rightRate < 1.0F ? rightRate : 1.0F;
				left = leftRate > 0.0F ? leftRate : 0.0F;
			} else {
				// A page wider than the screen is scrolled, so the horizontal offset is added to
				// the edge before dividing by the page width.
				left = (edges[0] + panel.documentView.getOffsetX()) / width;
				right = (edges[1] + panel.documentView.getOffsetX()) / width;
			}
			float height = panel.documentView.getCurrentView().getDrawBounds()[3]
			        - panel.documentView.getCurrentView().getDrawBounds()[1];
			float top;
			// Top is computed the same way, using the draw-bounds height and the vertical offset,
			// and is not capped.
			if (height < AppSettings.getSettingInstanse().getScreenHeight()) {
				top = (edges[2] - (AppSettings.getSettingInstanse().getScreenHeight() - height) / 2.0F) / height;
			} else {
				top = (edges[2] + panel.documentView.getOffsetY()) / height;
			}
			float[] rates = { left, right, top };
			AppSettings.getSettingInstanse().setmManualRate(rates);
		}
	}
	/**
	 * 绑定亮度条控件
	 */
	void bindLightSeek() {
		// Called only on the manual-brightness path of setupTabView in this class, so while system
		// brightness is on the bar has no listener from this code.
		lightSeekBar.setOnSeekBarChangeListener(new LightSeekListener(this));
	}
	/**
	 * 更新书签的状态
	 */
	void updateBookmarkIcon() {
		// Bookmarks are keyed by the page index as a string. Any exception is caught and printed,
		// including the NullPointerException thrown when bookmarkButton is still null before
		// setupTabView.
		try {
			if (BookmarkManager.getInstance().findBookmark(
			        String.valueOf(documentView.getPageIndex())) == null) {
				bookmarkButton.setBackgroundResource(R.drawable.no_bookmark_selector);
			} else {
				bookmarkButton.setBackgroundResource(R.drawable.bookmark_deletor);
			}
			bookmarkButton.invalidate();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * update bookmark position
	 */
	private void updateBookmarkPosition(){
		// The seek bar places its bookmark marks from its range and the thumb width, so this needs
		// both pageSeekBar and seekThumb from setupTabView.
		pageSeekBar.updateBookmarkPostion(pageSeekBar.getMax(), seekThumb.getIntrinsicWidth());
		pageSeekBar.invalidate();
		updateBookmarkIcon();
	}
	/**
	 * 回调函数
	 */
	@Override
    public void OnBookmarkChanged() {
	    updateBookmarkIcon();
    }
	
	/**
	 * 设置菜单 模式
	 * 模式:
	 * 		 MODE_NORMAL ,
	 * 		 MODE_CROP ,
		 	 MODE_MANUALCROP ,
			 MODE_ANNOT
			 MODE_COMMENT
			 MODE_ZOOMCROP
	 * @param md
	 */
	public void setMode(int md) {
		// Stores the mode and then shows only that mode's overlay. Every view used here is created
		// in setupTabView, so calling earlier throws NullPointerException. MODE_CROP leaves
		// commentView as it is, and MODE_ANNOT changes nothing. Every other mode also clears an
		// open text selection.
		mode = md;
		switch (mode) {
		case MODE_NORMAL:
			zoomCropView.setVisibility(View.GONE);
			manualCropLayout.setVisibility(View.GONE);
			commentView.setVisibility(View.GONE);
			manualCropPanel.setVisibility(View.GONE);
			zoomCropPanel.setVisibility(View.GONE);
			if (TextSelectAction.getInstanse().isSelectPopShown())
				TextSelectAction.getInstanse().clearTextSelect();
			break;
		case MODE_CROP:
			zoomCropView.setVisibility(View.VISIBLE);
			manualCropLayout.setVisibility(View.GONE);
			manualCropPanel.setVisibility(View.GONE);

			zoomCropPanel.setVisibility(View.GONE);
			if (TextSelectAction.getInstanse().isSelectPopShown())
				TextSelectAction.getInstanse().clearTextSelect();
			break;
		case MODE_MANUALCROP:
			zoomCropView.setVisibility(View.GONE);
			manualCropLayout.setVisibility(View.VISIBLE);

			// The panel is reset before it is made visible.
			manualCropPanel.reset();
			manualCropPanel.setVisibility(View.VISIBLE);
			commentView.setVisibility(View.GONE);
			zoomCropPanel.setVisibility(View.GONE);
			if (TextSelectAction.getInstanse().isSelectPopShown())
				TextSelectAction.getInstanse().clearTextSelect();
			break;
		case MODE_ANNOT:
			
			break;
		case MODE_COMMENT:
			zoomCropView.setVisibility(View.GONE);
			manualCropLayout.setVisibility(View.GONE);
			manualCropPanel.setVisibility(View.GONE);
			commentView.setVisibility(View.VISIBLE);
			zoomCropPanel.setVisibility(View.GONE);
			if (TextSelectAction.getInstanse().isSelectPopShown())
				TextSelectAction.getInstanse().clearTextSelect();
			break;
		case MODE_ZOOMCROP:
			zoomCropView.setVisibility(View.GONE);
			manualCropLayout.setVisibility(View.GONE);
			manualCropPanel.setVisibility(View.GONE);
			commentView.setVisibility(View.GONE);
			zoomCropPanel.setVisibility(View.VISIBLE);
			if (TextSelectAction.getInstanse().isSelectPopShown())
				TextSelectAction.getInstanse().clearTextSelect();
			break;
		default:
			break;
		}
	}
	
	/**
	 * 事件分发
	 * @param event
	 * @param md
	 */
	public void dispatchTouch(MotionEvent event, int md) {
		// Routes touches by the md argument alone: only the manual crop and zoom crop panels
		// receive events, and every other value is ignored.
		switch (md) {
		case MODE_MANUALCROP:
			manualCropPanel.handleTouch(event);
			break;
		case MODE_ZOOMCROP:
			zoomCropPanel.handleTouch(event);
			break;
		}
	}
	
	/**
	 * Requires titleView from setupTabView.
	 */
	public void setTitle(String title) {
		this.title = title;
		titleView.setText(this.title);
	}
	
	/**
	 * setup every tab view
	 * @param title
	 * @param pageno
	 */
	public void setupTabView(String title, int pageno) {
		this.title = title;
		this.pageNumber = pageno;
		if (defaultTabView != null) {

			pageNumberView = (TextView) defaultTabView.findViewById(R.id.default_pageno_title);
			pageText = pageNumber + "/" + documentView.getDocument().getPageCount();
			// The label shows the page_count resource for now; pageText is displayed later by
			// updateTabs or refreshPageInfo.
			pageNumberView.setText(R.string.page_count);
			seekThumb = activity.getResources().getDrawable(R.drawable.slider_bg);
			pageSeekBar = (DynamicSeekBar) defaultTabView.findViewById(R.id.default_SeekBar);
			pageSeekBar.setThumb(seekThumb);
			pageSeekBar.setThumbOffset(-2);
			pageSeekBar.setOnSeekBarChangeListener(new PageSeekStartListener(this));
			pageSeekBar.setOnSeekBarChangeListener(new PageSeekProgressListener(this));
		}

		titleView = (TextView)tabContainer.findViewById(R.id.top_title);
		gotoButton =(ImageView)tabContainer.findViewById(R.id.top_goto);
		jumpPreButton =(ImageView)tabContainer.findViewById(R.id.top_jump_pre);
		// Hidden at first; refreshPageInfo shows it whenever the page controller reports a pending
		// page.
		jumpPreButton.setVisibility(View.GONE);
		pairDisplayButton =(ImageView)tabContainer.findViewById(R.id.top_pair_display);
		contentButton = (ImageView)tabContainer.findViewById(R.id.top_content);
		searchButton = (ImageView)tabContainer.findViewById(R.id.top_search);
		bookmarkButton =(ImageView)tabContainer.findViewById(R.id.top_bookmark);
		

		titleView.setText(this.title);
		// The title is limited to half the screen width; refreshTitleWidth repeats this when the
		// screen size changes.
		titleView.setMaxWidth(AppSettings.getSettingInstanse().getScreenWidth() / 2);
		
		bookmarkButton.setOnClickListener(new BookmarkClickListener(this));
		contentButton.setOnClickListener(new OpenMarkMenuListener(this));
		searchButton.setOnClickListener(new SearchClickListener(this));
		gotoButton.setOnClickListener(new GotoClickListener(this));
		jumpPreButton.setOnClickListener(new JumpPreClickListener(this));
		pairDisplayButton.setOnClickListener(new PairDisplayClickListener(this));
		
		Button apartShareButton = (Button) shareTabView.findViewById(R.id.tab04_apart_share_button);
		Button fullShareButton = (Button) shareTabView.findViewById(R.id.tab04_full_share_button);
		Button rectShareButton=(Button) shareTabView.findViewById(R.id.tabshare_rect_share_button);
		
		rectShareButton.setOnClickListener(new RectShareClickListener(this));
		apartShareButton.setOnClickListener(new ApartShareListener(this));
		fullShareButton.setOnClickListener(new FullShareListener(this));
		
		
		// This one attributes object is changed below and also handed to SystemBrightListener, so
		// both write into the same window settings.
		WindowManager.LayoutParams windowParams = activity.getWindow().getAttributes();
		
		HorizontialListView listview=(HorizontialListView)lightTabView.findViewById(R.id.choicereadmodegroup);
		listview.setAdapter(new ReadModeAdapter(activity, documentView));

		lightSeekBar = (SeekBar) lightTabView.findViewById(R.id.tab_SeekBar_light);
		lightSeekBar.setThumbOffset(-2);

		SharedPreferences scrnLight = PreferenceManager.getDefaultSharedPreferences(activity);
		// Falls back to the window's current brightness when nothing is saved. A negative value,
		// such as the window's -1 meaning no override, switches to system brightness.
		float brightness = scrnLight.getFloat("screen_light", windowParams.screenBrightness);
		if (brightness < 0) {
			AppSettings.getSettingInstanse().setSystemBrig(true);
		}
		// Fraction to hundredths, for example 0.4 gives 40; a negative value is clamped to 0 by
		// the SeekBar.
		lightSeekBar.setProgress((int) (brightness * 100));
		systemBrightBox = (CheckBox) lightTabView.findViewById(R.id.system_brig);
		if (AppSettings.getSettingInstanse().isSystemBrig()) {
			systemBrightBox.setChecked(true);
			lightSeekBar.setEnabled(false);
			// With system brightness the bar is disabled and the window takes the value from
			// MessageUtil.getSystemBrightness.
			windowParams.screenBrightness = MessageUtil.getSystemBrightness(activity);
			activity.getWindow().setAttributes(windowParams);
		} else {
			windowParams.screenBrightness = brightness;
			// The window never goes below 0.06, so a saved 0.02 is applied as 0.06, while the bar
			// and AppSettings.BRIGHTNESS keep the unclamped value.
			windowParams.screenBrightness = windowParams.screenBrightness > 0.06f ? windowParams.screenBrightness
			        : 0.06f;
			lightSeekBar.setProgress((int) (brightness * 100));
			AppSettings.BRIGHTNESS = brightness;
			activity.getWindow().setAttributes(windowParams);
			lightSeekBar.setEnabled(true);
			systemBrightBox.setChecked(false);
			bindLightSeek();
		}
		systemBrightBox.setOnCheckedChangeListener(new SystemBrightListener(this, windowParams));

		// The tip is built only while tip views remain. Removing it before adding it keeps a
		// single copy in the container, and it stays invisible until the light tab shows it.
		if (AppSettings.getSettingInstanse().getLightLeftTipTimes() > 0) {
			lightTipView = activity.getLayoutInflater().inflate(R.layout.light_tip, null);
			ImageView v2 = (ImageView) lightTipView.findViewById(R.id.light_tips_view2);
			v2.setBackgroundResource(AppSettings.LIGHT_HINT);
			tabContainer.removeView(lightTipView);
			tabContainer.addView(lightTipView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT,
			        Gravity.CENTER));
			lightTipView.setVisibility(View.INVISIBLE);
		}

		
		// With a non-null root, inflate attaches the layout to that root and returns the root, so
		// manualCropLayout is the Cmt_manualcropLayout container when that view exists.
		manualCropLayout = (View) activity.getLayoutInflater().inflate(R.layout.cmt_manualcrop, (ViewGroup) activity.findViewById(R.id.Cmt_manualcropLayout));
		manualCropPanel = new ManualCropView(activity);
		manualCropPanel.setVisibility(View.GONE);
		Button confirm=(Button)manualCropLayout.findViewById(R.id.confirm_manualcrop);
		confirm.setOnClickListener(new ConfirmCropListener(this));
		Button cancel=(Button)manualCropLayout.findViewById(R.id.cancel_manualcrop);
		cancel.setOnClickListener(new CancelCropListener(this));

		// Removing before adding keeps a single copy of the crop controls in frameLayout, centred.
		if (this.manualCropLayout != null) {
			frameLayout.removeView(this.manualCropLayout);
			FrameLayout.LayoutParams p = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
			frameLayout.addView(this.manualCropLayout, p);
		}
		
		if (this.manualCropPanel != null) {
			frameLayout.removeView(this.manualCropPanel);
			frameLayout.addView(this.manualCropPanel);
		}
		
		this.manualCropLayout = (View) manualCropLayout;
		/*
		 *  zoom crop
		 */
		zoomCropView = activity.getLayoutInflater().inflate(R.layout.zoom_crop, (ViewGroup) activity.findViewById(R.id.zoom_crop_layout));
		ImageButton img = (ImageButton) zoomCropView.findViewById(R.id.image_zoom_crop);
		img.setOnClickListener(new ZoomCropClickListener(this));

		if (zoomCropView != null) {
			frameLayout.removeView(zoomCropView);
			FrameLayout.LayoutParams p = new FrameLayout.LayoutParams(-2, -2, 49);
			frameLayout.addView(zoomCropView,p);
		}
		this.zoomCropView = zoomCropView;
		// Every overlay starts hidden, and the tab bar is hidden at the end, until setMode or
		// setTabVisible shows them.
		this.zoomCropView.setVisibility(View.GONE);
		this.manualCropLayout.setVisibility(View.GONE);
		frameLayout.addView(commentView);
		commentView.setVisibility(View.GONE);
			
		// The zoom crop selector receives this panel.
		zoomCropPanel=new RectSelectView(this.context,this);
		this.zoomCropPanel.setVisibility(View.GONE);
		frameLayout.addView(zoomCropPanel);
		tabLayout.setVisibility(View.GONE);
	}

	/**
	 * set the show of layout
	 * @param show
	 */
	public void setTabVisible(boolean show) {
		if (tabLayout != null) {
			if (android.os.Build.MODEL.contains("Kindle Fire")) {
				if (show) {
					updateTabs(0);
					tabLayout.setVisibility(View.VISIBLE);
				} else {
					tabLayout.setVisibility(View.GONE);
				}
			} else {
				if (!show) {
					tabLayout.setVisibility(View.GONE);
					setFullScreen(true);
				} else {
					if (null == commentControl || View.VISIBLE != commentControl.getVisibility()) {
						setFullScreen(false);
						updateBookmarkIcon();
					}
				}
			}
		}

	}

	
	public boolean isZoomCropShown(){
		// isShown is true only when the view and every ancestor are visible.
		return zoomCropPanel.isShown();
	}
	/**
	 * set the brightness bar's progress while the light tab is shown
	 * @param progress
	 */
	public void setLightProgress(int progress) {
		// Moves the brightness bar only while the light tab is on screen.
		if (lightTabView != null) {
			if (lightTabView.isShown())
				lightSeekBar.setProgress(progress);
		}
	}

	/**
	 * set full screen
	 * @param full
	 */
	public void setFullScreen(boolean full) {
		// Entering full screen does not hide tabLayout itself; leaving it also resets the menu to
		// the default tab and shows the bar.
		if (full) {
			activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
			activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		} else {
			activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
			activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			updateTabs(DEFAULT_TAB);
			tabLayout.setVisibility(View.VISIBLE);
		}
	}
	/**
	 * Whether the mode of crop is showing
	 * @return
	 */
	public boolean isManualCropShown() {
		// Reports whether the manual crop controls are on screen.
		return manualCropLayout.isShown();
	}
	/**
	 * select the tab
	 * @param tabIndex
	 */
	public void selectTab(int tabIndex) {
		// The callback is told the new index before the tabs are redrawn; the settings tab also
		// clears any text selection and opens SettingActivity.
		switch (tabIndex) {
		case SETTING_TAB:
			if (readerCallback != null) {
				readerCallback.setTabIndex(tabIndex);
			}
			updateTabs(tabIndex);
			
			TextSelectAction.getInstanse().clearTextSelect();
			Intent i = new Intent(activity, SettingActivity.class);
			activity.startActivity(i);
			break;
		default:
			if (readerCallback != null) {
				readerCallback.setTabIndex(tabIndex);
			}
			updateTabs(tabIndex);
			break;
		}
	}
	

	/**
	 * show comment layout or disappear
	 * @param show
	 */
	public void setCommentVisible(boolean show){
		// Shows or hides the container holding the comment controls.
		if(show){
			commentControl.setVisibility(View.VISIBLE);
		}else{
			commentControl.setVisibility(View.GONE);
		}
	}
	/**
	 * close the comment controls on back
	 * @return true if something was closed
	 */
	public boolean handleBack() {
		// Back closes one level at a time: a visible pen panel goes back to the icon row;
		// otherwise visible comment controls are finished with doThisTime and hidden. Both paths
		// close the comment and return true. Both child views must be in commentControl, or
		// findViewById returns null and this throws.
		if (commentControl != null) {
			View cmtPenLayout = commentControl.findViewById(R.id.comment_pen_control_layout);
			View cmtIcons = commentControl.findViewById(R.id.comment_control_layout_index);
			if (cmtPenLayout.getVisibility() == View.VISIBLE) {
				cmtPenLayout.setVisibility(View.GONE);
				cmtIcons.setVisibility(View.VISIBLE);
				readerCallback.closeComment();
				return true;
			} else if (commentControl.getVisibility() == View.VISIBLE) {
				commentView.doThisTime();
				commentControl.setVisibility(View.GONE);
				readerCallback.closeComment();
				return true;
			}
		}
		return false;
	}
	public int getMode() {
		return mode;
	}
	
	/**
	 * reflesh the width of the title
	 */
	public void refreshTitleWidth(){
		// Recomputes the half-screen title limit from the current screen width.
		if (titleView != null) {
			titleView.setMaxWidth(AppSettings.getSettingInstanse().getScreenWidth() / 2);
		}
	}

	/**
	 * reflesh the page info
	 */
	public synchronized void refreshPageInfo() {
		if (defaultTabView != null) {
			if (documentView != null && documentView.getDocument().getPageCount() > 0) {
				int currentPageNum = documentView.getPageIndex();
				int progress = currentPageNum - 1;
				int max = 0;
				if ((documentView.getDocument().getPageCount() - 1) > 0) {
					max = documentView.getDocument().getPageCount() - 1;
				} else {
					max = 1;
				}
				pageSeekBar.setMax(max);
				pageSeekBar.setProgress(progress);

				int pageno = 0;
				if (currentPageNum == 0) {
					pageno = 1;
				} else {
					pageno = currentPageNum;
				}
				pageText = pageno + "/" + documentView.getDocument().getPageCount();
				pageNumberView.setText(pageText);
				updateBookmarkPosition();
			}

			// Runs even when there are no pages, so the bookmark icon is refreshed in every case.
			updateBookmarkIcon();
			if (documentView.getPendingPage() >= 0) {
				jumpPreButton.setVisibility(View.VISIBLE);
			} else {
				jumpPreButton.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * dismiss the light tip 
	 */
	public void dismissLightTip() {
		// Removing the view and decrementing the remaining count limits how many times the tip
		// appears; once removed, isShown reports false.
		if (AppSettings.getSettingInstanse().getLightLeftTipTimes() > 0) {
			if (lightTipView != null) {
				tabContainer.removeView(lightTipView);
				AppSettings.getSettingInstanse().decrementLightTips();
			}
		}
	}

	/**
	 * is the tab visible
	 * @return
	 */
	public boolean isTabShown() {
		// False before the constructor has found tabLayout.
		if (this.tabLayout == null)
			return false;
		return this.tabLayout.isShown();
	}

	
	public boolean isLightTipShown() {
		// False when no tip was built, or after dismissLightTip has detached it.
		if (lightTipView == null)
			return false;
		return lightTipView.isShown();
	}

	/**
	 * show or dismiss the layout
	 */
	public void toggleTabs() {
		// Ignored while the comment controls are visible. On Kindle Fire it only toggles the bar,
		// resetting to the default tab when it shows it. Elsewhere hiding enters full screen
		// through both ScreenUtil and setFullScreen, and showing leaves it, with
		// setFullScreen(false) making the bar visible.
		if (tabLayout != null) {
			
			if (commentControl != null) {
				if (View.VISIBLE == commentControl.getVisibility()) {
					return;
				}
			}

			if (android.os.Build.MODEL.contains("Kindle Fire")) {
				if (tabLayout.isShown()) {
					tabLayout.setVisibility(View.GONE);
				} else {
					updateTabs(DEFAULT_TAB);
					tabLayout.setVisibility(View.VISIBLE);
				}
			} else {
				if (tabLayout.isShown()) {
					//tab show
					
					tabLayout.setVisibility(View.GONE);
					ScreenUtil.setFullScreen(context, true);
					setFullScreen(true);
				} else {
					// tab disappear
					ScreenUtil.setFullScreen(context, false);
					setFullScreen(false);
				}
			}
		}
	}
	public View getCommentControlView() {
		// Returns the comment layout attached to comment_control in the constructor.
		return commentControlView;
	}

	/**
	 * Turns the top bar's buttons on or off.
	 */
	public void setEnabledFlag(boolean enabled) {
		// Every button is found in setupTabView; calling before that throws NullPointerException
		// on the first null entry.
		View[] buttons = { gotoButton, searchButton, contentButton, bookmarkButton, jumpPreButton, pairDisplayButton };
		for (View button : buttons) {
			button.setEnabled(enabled);
		}
	}

	/**
	 * Hides the passing tip of the light tab.
	 */
	public void hidePopups() {
		// Removes the brightness tip only while it is on screen, which also counts it as one of
		// its remaining showings.
		if (isLightTipShown()) {
			dismissLightTip();
		}
	}
	
}
