/*
 * Handles taps on SelectPopup buttons, switching on the string resource id stored in each
 * SelectButton. Text actions ask TextSelectAction for the selected text and pass the button id
 * along. Markup actions apply a highlight, underline or strike line and then clear the selection.
 * The two switch buttons flip popup.alternateMenu and rebuild popup.toolsLayout in place to show
 * the other page of a narrow popup.
 */
package com.dalralio.pdfreader;

import android.view.View;

import com.dalralio.R;

final class SelectPopupClickListener implements View.OnClickListener {
	final SelectPopup popup;

	SelectPopupClickListener(SelectPopup p) {
		popup = p;
	}

	@Override
	public final void onClick(View v) {
		// addButton registers this listener only on SelectButton views, so the cast holds for
		// every click that reaches it.
		switch (((SelectButton) v).buttonId) {
		case R.string.select_button_cancel:
			TextSelectAction.getInstanse().clearTextSelect();
			break;
		case R.string.select_button_copy:

			TextSelectAction.getInstanse().getSelectTextFromNative(
					R.string.select_button_copy);
			break;

		// Each of these cases falls through to the same call, which differs only in the button id
		// passed.
		case R.string.select_button_baidu:
		case R.string.select_button_share:
		case R.string.weixin:
		case R.string.weixin_friends:
		case R.string.select_button_translate: // action to translate
		case R.string.select_button_bookmark:
		case R.string.select_button_pdf:
			TextSelectAction.getInstanse().getSelectTextFromNative(
					((SelectButton) v).buttonId);
			break;
		case R.string.select_button_highlight: // highlight
			// The selection is cleared after the markup call, so the markup still sees the current
			// selection.
			TextSelectAction.getInstanse().highLightSelect();
			TextSelectAction.getInstanse().clearTextSelect();
			break;

		case R.string.select_button_under_line:
			TextSelectAction.getInstanse().underLineSelect();
			TextSelectAction.getInstanse().clearTextSelect();
			break;

		case R.string.select_button_delete_line:
			TextSelectAction.getInstanse().deletLineSelect();
			TextSelectAction.getInstanse().clearTextSelect();
			break;

		case R.string.select_button_remove:
			// Unlike the markup cases, removal does not clear the selection here.
			TextSelectAction.getInstanse().removeHighLightSelect();
			// remove annot
			break;
		case R.string.select_button_switch_right:

			// Both switch cases have the same body, so the flipped flag, not which button was
			// tapped, decides the page. From the first page, false becomes true and the second
			// page appears with switch_left; tapping that makes it false again.
			popup.alternateMenu = !popup.alternateMenu;
			// clear the current menu

			popup.toolsLayout.removeAllViews();

			// add the right-side menu:
			if (popup.alternateMenu) {
				// The annotated first page has no bookmark button, so the second page adds it. On
				// the unannotated page it is already on the first page.
				if (popup.annotated) {
					popup.addButton(R.string.select_button_bookmark);
					popup.addButton(R.string.select_button_baidu);
					popup.addButton(R.string.weixin);
					popup.addButton(R.string.weixin_friends);
					popup.addButton(R.string.select_button_pdf);
					popup.addButton(R.string.select_button_switch_left);
				} else {
					popup.addButton(R.string.select_button_baidu);
					popup.addButton(R.string.weixin);
					popup.addButton(R.string.weixin_friends);
					popup.addButton(R.string.select_button_pdf);
					popup.addButton(R.string.select_button_switch_left);
				}
			} else {
				// Rebuilds exactly the narrow first page that showPopup makes, so toggling back
				// restores the same buttons.
				popup.addButton(R.string.select_button_copy);

				if (popup.annotated) {
					popup.addButton(R.string.select_button_remove);
					popup.addButton(R.string.cmt_style);
					popup.addButton(R.string.select_button_translate);
					popup.addButton(R.string.select_button_share);
					popup.addButton(R.string.select_button_switch_right);
				} else {
					// Uses the same 3, 12 and 13 mapping as showPopup. Any other type adds no
					// markup button.
					if (AppSettings.getSettingInstanse().readHighLightType() == 3) {
						popup.addButton(R.string.select_button_highlight);
					} else if (AppSettings.getSettingInstanse()
							.readHighLightType() == 12) {
						popup.addButton(R.string.select_button_under_line);
					} else if (AppSettings.getSettingInstanse()
							.readHighLightType() == 13) {
						popup.addButton(R.string.select_button_delete_line);
					}
					popup.addButton(R.string.select_button_translate);
					popup.addButton(R.string.select_button_bookmark);
					popup.addButton(R.string.select_button_share);
					popup.addButton(R.string.select_button_switch_right);
				}
			}
			break;
		case R.string.select_button_switch_left:

			// Flips back to the other page. Tapped on the second page, true becomes false and the
			// first page is rebuilt.
			popup.alternateMenu = !popup.alternateMenu;
			// clear the current menu
			popup.toolsLayout.removeAllViews();

			// add the right-side menu:
			if (popup.alternateMenu) {

				if (popup.annotated) {
					popup.addButton(R.string.select_button_bookmark);
					popup.addButton(R.string.select_button_baidu);
					popup.addButton(R.string.weixin);
					popup.addButton(R.string.weixin_friends);
					popup.addButton(R.string.select_button_pdf);
					popup.addButton(R.string.select_button_switch_left);
				} else {
					popup.addButton(R.string.select_button_baidu);
					popup.addButton(R.string.weixin);
					popup.addButton(R.string.weixin_friends);
					popup.addButton(R.string.select_button_pdf);
					popup.addButton(R.string.select_button_switch_left);
				}
			} else {
				popup.addButton(R.string.select_button_copy);
				if (popup.annotated) {
					popup.addButton(R.string.select_button_remove);
					popup.addButton(R.string.cmt_style);
					popup.addButton(R.string.select_button_translate);
					popup.addButton(R.string.select_button_share);
					popup.addButton(R.string.select_button_switch_right);
				} else {
					if (AppSettings.getSettingInstanse().readHighLightType() == 3) {
						popup.addButton(R.string.select_button_highlight);
					} else if (AppSettings.getSettingInstanse()
							.readHighLightType() == 12) {
						popup.addButton(R.string.select_button_under_line);
					} else if (AppSettings.getSettingInstanse()
							.readHighLightType() == 13) {
						popup.addButton(R.string.select_button_delete_line);
					}
					popup.addButton(R.string.select_button_translate);
					popup.addButton(R.string.select_button_bookmark);
					popup.addButton(R.string.select_button_share);
					popup.addButton(R.string.select_button_switch_right);
				}
			}
			break;
		}
	}
}
