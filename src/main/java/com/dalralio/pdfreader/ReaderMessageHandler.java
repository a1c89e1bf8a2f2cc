/*
 * Runs reader UI updates on the handler's thread, dispatching on message.what: the page banner,
 * tab bar and menu toggles, button fades, comment refreshes, certificate download results, and
 * exit and error notices. Codes not listed are ignored. Several codes drive repeating fades: each
 * message lowers an alpha field on the activity, applies it and, while it stays above a floor,
 * clears other pending copies of its code before calling the activity's matching update method.
 * handleMessage is synchronized, so two calls never overlap on this handler.
 */
package com.dalralio.pdfreader;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

import com.dalralio.R;

final class ReaderMessageHandler extends Handler {

  final PdfReaderActivity activity;	


  ReaderMessageHandler(PdfReaderActivity pdfreaderactivity)
  {
    super();
    activity = pdfreaderactivity;
  }

  public final synchronized void handleMessage(Message message)
  {
    super.handleMessage(message);
    switch(message.what) {
      default:
          break;

      case 393:
          activity.mTabLogic.hidePopups();
          // The banner joins the which string, mDocument.getPageIndex and the page string with no
          // spaces added; code 400 hides it again.
          activity.mAniTextView.setText((new StringBuilder()).append(activity.getString(R.string.which)).append(activity.mDocument.getPageIndex()).append(activity.getString(R.string.page)).toString());
          activity.mAniLayout.setVisibility(View.VISIBLE);
          return;
      case 400:
          activity.mAniLayout.setVisibility(View.INVISIBLE);
          return;
      case 264:
          // Tabs are shown only when the document has at least one page and mTabLogic exists.
          if(activity.mDocument.getDocument().getPageCount() != 0 && activity.mTabLogic != null) {
              if(activity.menuScrollLayout.isOpen())
                  activity.menuScrollLayout.toggle();
              activity.mTabLogic.setTabVisible(true);
          }
          return;
      case 276:
          if(activity.mTabLogic != null)
              activity.mTabLogic.hidePopups();
          if(activity.mReaderView != null && activity.mReaderView.isCommentMode())
              activity.closeComment();
          return;
      case 272:
          activity.mTabLogic.setTabVisible(false);
          return;
      case 325:
          activity.mCDV.updateThumbImage();
          return;
      case 278:
          // Each 278 takes 28 off mLAlpha, and 280 does the same for mRAlpha and the next button:
          // from 255, nine messages leave 3.
          activity.mLAlpha = activity.mLAlpha-28;
          activity.mPrevButton.getBackground().setAlpha(activity.mLAlpha);
          activity.mPrevButton.invalidate();
          return;
      case 280:
          activity.mRAlpha = activity.mRAlpha-28;
          activity.mNextButton.getBackground().setAlpha(activity.mRAlpha);
          activity.mNextButton.invalidate();
          return;
      case 288:
          // Steps of 7 continue while the result stays above 31: from 255, the 32nd message
          // reaches 31 and ends the chain without applying it.
          activity.mDefaultAlaph = activity.mDefaultAlaph-7;
          if(activity.mDefaultAlaph > 31) {
              activity.updateCmtDialogTransparent(activity.mDefaultAlaph);
              activity.mProgressHandler.removeMessages(288);
              activity.updateTransparentMessage();
          }
          return;
      case 290:
          // The multi-turn button comes back only when the menu is closed, turn-page status is off
          // and its toolbar is not already showing.
          if(!activity.menuScrollLayout.isOpen() && !activity.mSettings.isTurnPageStatus() && activity.mMulTurnPageToolbar.isShowing() == false) {
              activity.showMulTurnPageButton(true);
              activity.updateMulTurnPageMessage();
          }
          return;
      case 306:
          activity.mMulButtonDefaultAlaph = activity.mMulButtonDefaultAlaph-7;
          if(activity.mMulButtonDefaultAlaph > 91) {
              activity.updateMulTurnPageDialogTransparent(activity.mMulButtonDefaultAlaph);
              activity.mProgressHandler.removeMessages(306);
              activity.updateMulTurnPageMessage();
          }
          return;
      case 310:
          // Works like 306 but steps by 58 and acts on the button at position arg1, with floor 91:
          // from 255 the steps give 197 and 139, then 81 ends the chain.
          activity.mMulButtonDefaultAlaph = activity.mMulButtonDefaultAlaph-58;
          if(activity.mMulButtonDefaultAlaph > 91) {
              activity.updateMulTurnPageButtonByPosition(activity.mMulButtonDefaultAlaph, message.arg1);
              activity.mProgressHandler.removeMessages(310);
              activity.updateMulButtonMessage(message.arg1);
          }
          return;
      case 308:
          switch(message.arg1) {
          case 0:
              MessageUtil.showMessage(activity.getSummary(R.string.error_screen), activity);
              return;

          case 1:
              MessageUtil.showMessage(activity.getSummary(R.string.save_file_ok), activity);
              return;
          }
          return;
      case 339:
          // Download results: 339 and 337 both close the progress dialog and dialog 1. Then 339
          // tears the reader down with doDestory, while 337 opens the document with
          // openDocumentBlock(1, 0, 0); 338 reports failure and shows dialog 1 again. Duration 1
          // is Toast.LENGTH_LONG.
          Toast.makeText(activity, R.string.catificate_download_success, 1).show();
          activity.mProgressDialog.dismiss();
          activity.dismissDialog(1);
          activity.doDestory();
          return;
      case 338:
          Toast.makeText(activity, R.string.catificate_download_failed, 1).show();
          activity.mProgressDialog.dismiss();
          activity.showDialog(1);
          return;
      case 337:
          Toast.makeText(activity, R.string.catificate_download_success, 1).show();
          activity.mProgressDialog.dismiss();
          activity.dismissDialog(1);
          activity.openDocumentBlock(1, 0, 0);
          return;
      case 329:
          // 336 shows dialog 17, and 329 dismisses it and finishes the activity.
          activity.dismissDialog(17);
          activity.finish();
          return;
      case 336:
          activity.showDialog(17);
          return;

      case 327:
          activity.mTabLogic.setTabVisible(false);
          activity.closeComment();
          int state = message.getData().getInt("open_menu_mark");
          activity.menuScrollLayout.toggle();
          activity.mBookMarkContent.reload();
          activity.mBookMarkContent.refreshList();
          return;
      case 326:
          int i = message.getData().getInt("open_menu_mark");
          activity.mTabLogic.setTabVisible(false);
          // Values 1 and 0 both toggle the menu; any other value only hides the tab bar.
          if(i == 1)
              activity.menuScrollLayout.toggle();
          else
          if(i == 0)
              activity.menuScrollLayout.toggle();
          return;

      case 312:
          activity.mTabLogic.refreshPageInfo();
          break;
      case 324:
          activity.mAnnotLinkPageNo = message.arg1;
          activity.showDialog(15);
          break;
      case 322:
    	  MessageUtil.showMessage(activity.getString(R.string.goto_pageno_error), activity);
          break;
      case 328:
          Toast.makeText(activity, R.string.out_mem, Toast.LENGTH_LONG).show();
          break;
      case 292:
          MessageUtil.showMessage(activity.getString(R.string.mail_error), activity);
          break;
        }
    
  }
}
