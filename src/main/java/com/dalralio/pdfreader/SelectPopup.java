/*
 * Builds a floating toolbar of actions for selected text and places it above or below the
 * selection. showPopup picks a full or a two-page button set from the screen width and whether the
 * selection is annotated. It creates the PopupWindow on first use, reuses it later, and then
 * positions the window and its pointer arrow. Buttons are SelectButton views keyed by string
 * resource ids. The comment-style button goes to the supplied CommentMenuClickListener, and the
 * rest go to SelectPopupClickListener. That listener reads and writes toolsLayout, annotated and
 * alternateMenu to rebuild the second page through addButton.
 */
package com.dalralio.pdfreader;

import android.app.Activity;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.dalralio.R;

import java.util.Locale;

public final class SelectPopup {

	private ImageView arrowDown, arrowUp;
	private PopupWindow popupWindow;

	/**
	 * Created by the first showPopup call, so addButton before that would throw.
	 */
	LinearLayout toolsLayout;
	/**
	 * popupX and popupY start at -1 and later hold the last position shown.
	 */
	private int popupWidth, popupX = -1, popupY = -1;

	private int popupHeight;
	private ViewGroup parentView;
	private Activity activity = null;

	boolean alternateMenu = false; // 用于控制是否是显示右边的菜单，一页菜单不
									// 按钮太多放不开的界面会有第二页的菜单

	private int buttonWidth; // 按钮显示宽度

	private int buttonMaxWidth; // 按钮最大显示宽度

	private int buttonTextSize; // 按钮字号

	private boolean fullWidth = true; // 用于控制是否是显示的全宽度

	boolean annotated = false; // 用于判断选中的文字是否已有注释

	private ViewGroup popupView;
	/**
	 * Based on the country, not the language, so a zh locale whose country is TW also counts as
	 * not Chinese.
	 */
	private boolean notChinese; // 判断地区是否为中国
	private View.OnClickListener clickListener = new SelectPopupClickListener(
			this);
	CommentMenuClickListener menuListener;

	public SelectPopup(Activity activity, ViewGroup parentView,
			CommentMenuClickListener menuListener) {
		this.menuListener = menuListener;
		this.parentView = parentView;
		this.activity = activity;
		Locale locale = activity.getResources().getConfiguration().locale;
		String language = locale.getCountry();
		notChinese = !language.equals("CN");

		if (Build.MODEL.contains("Nexus 10")) { // Nexus 10 使用固定字号
			buttonTextSize = 16;
		} else {
			buttonTextSize = (int) (activity.getResources()
					.getDimension(R.dimen.select_pop_textsize));
		}
		buttonWidth = (int) (this.activity.getResources()
				.getDimension(R.dimen.select_pop_button_width));

		buttonMaxWidth = (int) (this.activity.getResources()
				.getDimension(R.dimen.select_pop_button_max_width));
		popupHeight = (int) this.activity.getResources().getDimension(
				R.dimen.select_pop_height);
	}

	/**
	 * In the CN country each button gets a fixed width, and elsewhere only a maximum width. The
	 * page-switch buttons are then set to half the button width, which overrides both settings.
	 * Every other button is given two thirds of the popup height. The comment-style button is
	 * tagged with its id and wired to menuListener, and all others share clickListener.
	 */
	final void addButton(int strId) {
		SelectButton button = new SelectButton(this, activity, strId);
		button.setText(strId);
		button.setGravity(Gravity.CENTER);
		button.setTextSize(buttonTextSize);
		if (!notChinese) {
			button.setWidth(buttonWidth);
		} else {
			button.setMaxWidth(buttonMaxWidth);
		}
		if (strId == R.string.select_button_switch_right
				|| strId == R.string.select_button_switch_left) { // 控制下翻菜单按钮宽度
			button.setWidth(buttonWidth / 2);
		} else {
			// With integer arithmetic, a popup height of 60 gives 40.
			button.setHeight(popupHeight * 2 / 3);
		}

		button.setTextColor(0xffffffff);
		button.setBackgroundResource(R.drawable.button_return_selector);
		toolsLayout.addView(button);
		if (strId != R.string.cmt_style) {
			button.setOnClickListener(clickListener);
		} else {
			button.setTag(R.string.cmt_style);
			button.setOnClickListener(menuListener);
		}
	}

	/**
	 * x is measured from the popup's left edge, and the arrow is centred on it. For example, x 100
	 * with an arrow 20 wide gives a left margin of 90. isUp is true when showPopup puts the popup
	 * above the selection, and in that case arrowDown is shown and arrowUp hidden.
	 */
	private void positionArrow(int x, boolean isUp) {
		ViewGroup.MarginLayoutParams p;

		// getMeasuredWidth returns 0 until the view has been measured, for example before the
		// first show, and then the margin equals x.
		final int arrowWidth = arrowDown.getMeasuredWidth(); // use down arrow
																// for
																// measurement
		if (isUp) {
			p = (ViewGroup.MarginLayoutParams) arrowDown.getLayoutParams();
			arrowDown.setVisibility(View.VISIBLE);
			arrowUp.setVisibility(View.GONE);
		} else {
			p = (ViewGroup.MarginLayoutParams) arrowUp.getLayoutParams();
			arrowDown.setVisibility(View.GONE);
			arrowUp.setVisibility(View.VISIBLE);
		}
		p.leftMargin = x - arrowWidth / 2;
	}

	/** Hide the pop-up menu. */
	public final void hidePopup() {
		// The current page view is shown again before the window is dismissed. Calling this when
		// the popup was never shown does nothing.
		if (popupWindow != null && popupWindow.isShowing()) {
			TextSelectAction.getInstanse().reShowCurPageView();
			popupWindow.dismiss();
		}

	}

	public final void showPopup(int highlightLeftMost, int highlightTopMost,
			int highlightRightMost, int highlightBottomMost, boolean hasAnno) {

		if (activity != null) {
			Activity activity = this.activity;
			ViewGroup parentView = this.parentView;

			int w = AppSettings.getSettingInstanse().getScreenWidth();
			int fullw = (int) (this.activity.getResources().getDimension(
					R.dimen.select_pop_layout_width_full));

			// A screen at least as wide as the full-layout dimension gets every button on one row.
			// Otherwise the narrower layout is used with a switch button.
			if (w >= fullw) {
				// 屏幕足够宽，PopupWindow显示所有菜单
				fullWidth = true;
				popupWidth = fullw;
			} else {

				// 屏幕较窄，显示一部分菜单按钮
				fullWidth = false;
				popupWidth = (int) (this.activity.getResources().getDimension(
						R.dimen.select_pop_layout_width_apart));
			}

			this.annotated = hasAnno;
			this.alternateMenu = false;

			// On reuse only the width changes and the old buttons are removed. The height stays
			// the one set when the window was created.
			if (popupWindow != null) {
				popupWindow.setWidth(popupWidth);
				toolsLayout.removeAllViewsInLayout();
			} else {
				popupView = (ViewGroup) activity.getLayoutInflater().inflate(
						R.layout.control_panel_floating, null);
				toolsLayout = (LinearLayout) popupView
						.findViewById(R.id.select_tools);
				arrowDown = (ImageView) popupView
						.findViewById(R.id.arraw_down);
				arrowUp = (ImageView) popupView.findViewById(R.id.arraw_up);

				popupWindow = new PopupWindow(popupView, popupWidth,
						popupHeight);

				// The window takes no input focus away from the page, but its buttons still
				// receive touches.
				popupWindow.setFocusable(false);
				popupWindow.setTouchable(true);

			}
			// 划线类型：3 高亮，12 下划线，13 删除线
			if (fullWidth) {
				addButton(R.string.select_button_copy);

				// An annotated selection offers removal and comment style instead of a markup
				// button.
				if (annotated) {
					addButton(R.string.select_button_remove);
					addButton(R.string.cmt_style);
				} else {
					// Only one markup button is added, matching the stored type. Any value other
					// than 3, 12 or 13 adds none.
					if (AppSettings.getSettingInstanse().readHighLightType() == 3) {
						addButton(R.string.select_button_highlight);
					} else if (AppSettings.getSettingInstanse()
							.readHighLightType() == 12) {
						addButton(R.string.select_button_under_line);
					} else if (AppSettings.getSettingInstanse()
							.readHighLightType() == 13) {
						addButton(R.string.select_button_delete_line);
					}
				}
				addButton(R.string.select_button_bookmark);

				addButton(R.string.select_button_translate);
				addButton(R.string.select_button_baidu);
				addButton(R.string.select_button_share);
				addButton(R.string.weixin);
				addButton(R.string.weixin_friends);
				addButton(R.string.select_button_pdf);
			} else {
				// Narrow first page, ending in switch_right. The remaining actions are placed on
				// the second page that SelectPopupClickListener builds.
				addButton(R.string.select_button_copy);
				if (annotated) {
					addButton(R.string.select_button_remove);
					addButton(R.string.cmt_style);
					addButton(R.string.select_button_translate);
					addButton(R.string.select_button_share);
					addButton(R.string.select_button_switch_right);
				} else {
					if (AppSettings.getSettingInstanse().readHighLightType() == 3) {
						addButton(R.string.select_button_highlight);
					} else if (AppSettings.getSettingInstanse()
							.readHighLightType() == 12) {
						addButton(R.string.select_button_under_line);
					} else if (AppSettings.getSettingInstanse()
							.readHighLightType() == 13) {
						addButton(R.string.select_button_delete_line);
					}
					addButton(R.string.select_button_translate);
					addButton(R.string.select_button_bookmark);
					addButton(R.string.select_button_share);
					addButton(R.string.select_button_switch_right);
				}

			}
		}

		int x, y;
		boolean marginExists;
		// The popup goes above the selection when there is room. For example, top 200 with height
		// 60 gives 200 > 80, so y is 120. Otherwise it goes below the bottom edge plus 20 plus the
		// cursor height.
		if (highlightTopMost > 20 + popupHeight) {
			y = highlightTopMost - 20 - popupHeight;
			x = highlightLeftMost;
			marginExists = true;
		} else {
			y = highlightBottomMost + 20 + CursorType.getCursorHeight();
			x = highlightRightMost;
			// When placed below, the popup and its arrow are anchored at the right edge of the
			// selection.
			highlightLeftMost = highlightRightMost;
			marginExists = false;
		}
		// Keep the x and x +popupWidth within the page
		if (x - popupWidth / 2 > 0) {
			x -= popupWidth / 2;
		} else {
			x = 0;
		}
		if (x > (AppSettings.getSettingInstanse().getScreenWidth() - popupWidth)) {
			x = AppSettings.getSettingInstanse().getScreenWidth() - popupWidth;
		}
		if (x == 0)
			positionArrow(highlightLeftMost, marginExists);
		else
			positionArrow(highlightLeftMost - x, marginExists);
		popupX = x;
		popupY = y;

		// Show the popup window
		if (popupWindow != null && !popupWindow.isShowing()) {
			// A popup that is already showing is moved and resized in place instead of being shown
			// again.
			popupWindow.showAtLocation(parentView, Gravity.NO_GRAVITY, x, y);
		} else {
			// 高度传 -1 表示保持不变
			popupWindow.update(x, y, popupWidth, -1);
		}
	}

	/**
	 * Throws NullPointerException if called before the first showPopup has created the window.
	 */
	public final boolean isShowing() {
		return popupWindow.isShowing();
	}
}
