/*
 * Manages text selection on the current PDF page. A long press, or a tap on an existing highlight,
 * starts a selection through the page view. The comment model then returns the selected
 * rectangles, from which two draggable cursors and a popup menu are placed using the first and
 * last rectangle. Screen points become page coordinates by removing the view translation and page
 * offset and dividing by the zoom factor. Menu actions run through getSelectTextFromNative, and
 * annotation colors are kept in default shared preferences. One shared instance from getInstanse
 * holds all this state, so setDocument, setmContext and setTabLogic must be called before touch
 * handling.
 */
package com.dalralio.pdfreader;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.RectF;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.text.ClipboardManager;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.dalralio.R;
import com.dalralio.pdfreader.comment.CmtEle;
import com.dalralio.pdfreader.comment.CmtHighLight;
import com.dalralio.pdfreader.comment.Comment;
import com.dalralio.pdfreader.search.SearchListActivity;
import com.dalralio.pdfreader.weibo.ShareManager;
import com.dalralio.wxapi.WeixinShare;

import java.util.ArrayList;
import java.util.Iterator;

public class TextSelectAction{
private static final boolean DEBUG = false;
private static final String TAG = TextSelectAction.class.getName();
private static TextSelectAction mSelectAction = null;
/**
 * Default selection color, restored by clearTextSelect and by fingerLongPressed when angle is not
 * positive.
 */
private static final int SELECT_DEAULT_COLOR_BLUE = 0x500000FF;
private static final int SELECT_DEAULT_COLOR_RED = 0xFFFF0000;
private static final int SELECT_DEAULT_COLOR_GREEN = 0x5000FF00;
/**
 * Static and public, so it is shared beyond this instance; fingerLongPressed sets it from the
 * stored annotation color for tags 3, 12 and 13 when angle is positive.
 */
public static int mCurrentSelectColor = SELECT_DEAULT_COLOR_BLUE;
// 8: plain text selection
public static int mCurrentSelectType = 8;
private static final String SEARCH_BAIDU_URL = "http://www.baidu.com/s?tn=baiduhome_pg&ie=utf-8&wd=";

/**
 * Needed by setmContext before any menu action, preference write or popup; it is cast to Activity
 * for the popup, the dictionary lookup and the in-document search.
 */
private Context mContext;
private ViewGroup mLayout;
private SelectPopup mSelectPopup;
private PageController mDocument = null;
/**
 * Collects rectangles from drawSelectRegion until a negative state flushes them into the comment
 * model.
 */
private ArrayList mDrawRectList = new ArrayList();
/**
 * Page index of the active selection, or -1 when there is none; isSelectCursorShown and
 * clearTextSelect depend on it.
 */
private int mCurrentSelectNo = -1;
/**
 * mStart and mEnd hold the text index range assembled by drawSelectRegion.
 */
private int mStart;
private int mEnd;
/**
 * View translation set by translateChanged; it is subtracted from touch points before they are
 * mapped to the page and added back when placing the popup.
 */
private int mTranX = 0;
private int mTranY = 0;

/**
 * Offset from the press point to each cursor box, plus the translation, recorded by
 * distanceToCursor. moveSelectionCursor uses it so a dragged cursor keeps its distance from the
 * finger; clearSelectDrawPage zeroes it.
 */
private int mDisLX;
private int mDisLY;
private int mDisRX;
private int mDisRY;
/**
 * Finger offset for magnified dragging, computed lazily while still -1 as half the cursor width
 * and half the wedge height plus the cursor height; for a width of 20 the X offset is 10.
 */
private int mMaginFingerX = -1;
private int mMaginFingerY = -1;
/**
 * True when the selection was taken from an existing highlight; it blocks cursor hit-testing and
 * dragging in onTouchEventXY and is passed to the popup.
 */
private boolean mIsTouchOnSelected = false;
private String mCurrentSelectText = null;
private CursorType mCurrentCursor;
private final Paint fillPaint = new Paint();
private Paint mCursorPaint = null;
/**
 * Largest per-axis distance between a press and a cursor box at which findSelectionCursor still
 * picks that cursor.
 */
private static final int SELECT_CURSOR_MAXDISTANCE = 80;
/**
 * Cursor anchors in untranslated view coordinates. Left is set at the first rectangle's
 * bottom-left and right at the last rectangle's bottom-right; touchUp swaps them so left stays the
 * upper one.
 */
private Point mSelectCursorPointLeft;
private Point mSelectCursorPointRight;
/**
 * Menu ids are string resource ids, so each item's label id doubles as the action id that
 * getSelectTextFromNative switches on.
 */
public static final int SELECTION_COPY = R.string.select_button_copy;
public static final int SELECTION_SEARCH_IN_PDF = R.string.select_button_pdf;
public static final int SELECTION_BOOKMARK = R.string.select_button_bookmark;
public static final int SELECTION_SEARCH_BAIDU = R.string.select_button_baidu;
public static final int SELECTION_SHARE = R.string.select_button_share;
public static final int SELECTION_TRANSLATE = R.string.select_button_translate;
public static final int SELECTION_FRIENDS = R.string.weixin_friends;
public static final int SELECTION_WEIXIN = R.string.weixin;
public static final int SELECTION_HIGHLIGHT = R.string.select_button_highlight;
public static final int SELECTION_UNDER_LINE = R.string.select_button_under_line;
public static final int SELECTION_DELETE_LINE = R.string.select_button_delete_line;
public static final int SELECTION_SWITCH_LEFT = R.string.select_button_switch_left;
public static final int SELECTION_SWITCH_RIGHT = R.string.select_button_switch_right;
public static final int SELECTION_REMOVE = R.string.select_button_remove;
public static final int SELECTION_STYLE = R.string.cmt_style;
public static final int SELECTION_CANCEL = R.string.select_button_cancel;
private CommentMenuClickListener mPopWindowItemListener;
/**
 * Annotation colors stay -1 until setmContext loads them from preferences.
 */
private int mCurrentHighLightColor = -1 ;
private int mCurrentUnderLineColor = -1;
private int mCurrentDeleteLineColor = -1;
private MenuPanel mTabLogic;

public void setTabLogic(MenuPanel tabLogic)
{
	mTabLogic = tabLogic;
}

/**
 * Lazily creates the shared instance and is synchronized so concurrent callers get the same one.
 * After clearSelectAction drops it, the next call builds a fresh instance with reset state.
 */
public static synchronized TextSelectAction getInstanse() {
	if (mSelectAction == null) {
		mSelectAction = new TextSelectAction();
	}
	return mSelectAction;
}

/**
 * Sets up the translucent outline and fill paints used for the cursor shapes, and allocates both
 * cursor points that onFingerReleased later fills in.
 */
public TextSelectAction() {
	mCursorPaint = new Paint();
	mCursorPaint.setAntiAlias(true);
	mCursorPaint.setDither(true);
	mCursorPaint.setStyle(Paint.Style.STROKE);
	mCursorPaint.setStrokeJoin(Paint.Join.ROUND);
	mCursorPaint.setStrokeCap(Paint.Cap.ROUND);
	mCursorPaint.setARGB(0xC0, 0x6A, 0x6A, 0x6A);
	mCursorPaint.setStrokeWidth(1f);
	fillPaint.setARGB(0xC0, 0xD2, 0xCD, 0xC8);
	fillPaint.setStyle(Paint.Style.FILL);
	mSelectCursorPointLeft = new Point();
	mSelectCursorPointRight = new Point();
}

public void clearSelectAction() {
	mSelectAction = null;
}
public void setDocument(PageController doc) {
	mDocument = doc;
}
public void translateChanged(int dx, int dy) {
	mTranX = dx;
	mTranY = dy;
}

public int getTranX() {
	return mTranX;
}

public int getTranY() {
	return mTranY;
}

/**
 * Starts a selection only when the menu panel is in mode 0, otherwise ignores the press; it uses
 * angle 0 and tag 8, the plain selection type.
 */
public boolean onLongTouched(int x, int y) {
	if (mTabLogic.getMode() != 0)
	{
		return false;
	}

	return fingerLongPressed(x, y, 0, 8);
}

/**
 * Does nothing when no selection is active. Otherwise it removes the comment model's select
 * regions, resets cursors and offsets, hides the popup and redraws. Only then does it mark no
 * selection, clear the view's selection index and restore the default blue color and plain type.
 */
public void clearTextSelect() {
	if (mCurrentSelectNo == -1) {
		return;
	}
	if(DEBUG) {
		String tag = TAG;
		String msg = "clearTextSelect  ======================================= PAGE NO IS" + mCurrentSelectNo;
		Log.d(tag, msg);
	}

	Comment cmt = mDocument.getComment();
	if (cmt != null)
		cmt.removeSelectRegions();
	mDrawRectList.clear();
	clearSelectDrawPage();
	if (mSelectPopup != null) {
		mSelectPopup.hidePopup();
	}
	reShowCurPageView();
	mCurrentSelectNo = -1;
	resetSelectIndex();
	mIsTouchOnSelected = false;
	mCurrentSelectColor = SELECT_DEAULT_COLOR_BLUE;
	mCurrentSelectType = 8;
}

public void reShowCurPageView() {
	mDocument.reloadCurrentView();
}

/**
 * The text is read from the view before clearTextSelect runs, because clearing calls clearSelect
 * on that view.
 */
public void getSelectTextFromNative(int id) {
	mCurrentSelectText   = mDocument.getCurrentView().getSelectText(mDocument.getPageIndex());
	clearTextSelect();
	if(DEBUG) {
		String tag = TAG;
		String msg = "setSelectText ====================== " + mCurrentSelectText;
		Log.d(tag, msg);
	}

	// Text containing "??" shows the encoding error message and ends the action; a null text
	// throws here and reaches the same message through the catch.
	try
	{
		if (mCurrentSelectText.contains("??"))
		{
			MessageUtil.showMessage(mContext.getString(R.string.select_encode_error), mContext);
                        return;
                }

	}
	catch (Exception e)
	{
		MessageUtil.showMessage(mContext.getString(R.string.select_encode_error), mContext);
		return;
	}

	switch (id) {
		
	// Reports the copy, then places the text on the clipboard through the legacy text
	// ClipboardManager.
	case SELECTION_COPY:
	MessageUtil.showMessage(mContext.getString(R.string.select_copy_text), mContext);
		ClipboardManager cmb = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
		cmb.setText(mCurrentSelectText);
	break;
	
	case SELECTION_SEARCH_IN_PDF:
		searchInPdf(mCurrentSelectText);
	break;
	
	case SELECTION_SEARCH_BAIDU:
		searchByInternet(mCurrentSelectText);
	break;
	// Stores the selected text with the current time in milliseconds as preview and the page index
	// as path; the success message appears only when saveBookmark returns true.
	case SELECTION_BOOKMARK:
	long currentTimeMillis = System.currentTimeMillis();
		String preview = String.valueOf(currentTimeMillis);
		String path = String.valueOf(mDocument.getPageIndex());
		if(BookmarkManager.getInstance()
		.saveBookmark(mCurrentSelectText, preview, path, true)){
		MessageUtil.showMessage(mContext.getString(R.string.select_bookmark_success), mContext);
	}
		break;
		
		// Shares only when checkNetwork reports a connection; ShareManager is initialised with the
		// context before share is called.
		case SELECTION_SHARE:
			if (MessageUtil.checkNetwork(mContext, true))
			{
				ShareManager.getInstance();
				ShareManager.init(mContext);
				ShareManager.getInstance().share(mCurrentSelectText, null);
			}
		break;
		
		case SELECTION_TRANSLATE: {
			// Hides the menu tab before launching the dictionary lookup, which needs mContext to
			// be an Activity.
			mTabLogic.setTabVisible(false);
			// 查字典

			DictionaryLauncher.lookupWord((Activity) mContext, mCurrentSelectText);
		}
                break;
		case SELECTION_WEIXIN://微信分享
			if (MessageUtil.checkNetwork(mContext, true))
			{
				WeixinShare.shareText(mCurrentSelectText, false, mContext);
			}
			break;
		// Same as the case above but passes true as the second argument to shareText.
		case SELECTION_FRIENDS:
			if (MessageUtil.checkNetwork(mContext, true))
			{
				WeixinShare.shareText(mCurrentSelectText, true, mContext);
			}
			break;
	default:
		break;
	}
}

/**
 * Adds the current page's comments to the comment model before returning its list of comment
 * pages; it throws if the document has no comment model.
 */
@SuppressWarnings("unchecked")
public ArrayList getCmtPageList() {
	Comment cmt = mDocument.getComment();
	cmt.addCurPageCmt();
	return cmt.commentPages();
}

/**
 * Measures how far a press lies outside a cursor box spanning pivot.x ± cursor width and pivot.y
 * to pivot.y + cursor height, returning the larger axis distance, or 0 inside. With width 20,
 * height 30, pivot (100, 200) and press (70, 240): x is below 80 so dx is -10, y is past 230 so dy
 * is 10, and the result is 10. It also stores dx and dy plus the translation as the left or right
 * drag offset.
 */
private int distanceToCursor(int x, int y, Point pivot,boolean bLeftOrRight ) {

	// A missing cursor point counts as infinitely far, so the other cursor wins.
	if (pivot == null) {
		return Integer.MAX_VALUE;
	}
	
	int w = CursorType.getCursorWidth();
	int dx = 0;
	int dy = 0;
	if (x < pivot.x - w) {
		dx = -(pivot.x - w - x);
	} else if (x > pivot.x + w) {
		dx = x - pivot.x - w;
	}
	int h = CursorType.getCursorHeight();
	if (y < pivot.y) {
		dy = -(pivot.y - y);
	} else if (y > pivot.y + h) {
		dy = y - pivot.y - h;
	}
//record the distance from cursor to press point
	if(bLeftOrRight)
	{
		mDisLX = dx+mTranX;
		mDisLY = dy+mTranY;
	}
	else
	{
		mDisRX = dx+mTranX;
		mDisRY = dy+mTranY;
	}
	return Math.max(Math.abs(dx), Math.abs(dy));

}

/**
 * Both distances are measured in untranslated coordinates. The nearer cursor is chosen only if it
 * is within maxDistance, with ties going to left; the result is also kept in mCurrentCursor.
 */
public CursorType findSelectionCursor(int x, int y, int maxDistance) {

	int leftCursorDistance = distanceToCursor(x - mTranX, y - mTranY,
			mSelectCursorPointLeft,true);
	int rightCursorDistance = distanceToCursor(x - mTranX, y - mTranY,
			mSelectCursorPointRight,false);
	if (rightCursorDistance < leftCursorDistance) {
		mCurrentCursor = rightCursorDistance <= maxDistance ? CursorType.Right : CursorType.None;
	} else {
		mCurrentCursor = leftCursorDistance <= maxDistance ? CursorType.Left : CursorType.None;
	}
	return mCurrentCursor;
}

public CursorType getCurrentCursor() {
	return mCurrentCursor;
}

public void setCurrentCursor(CursorType currentData) {
	mCurrentCursor = currentData;
}

public boolean isSelectCursorShown() {
	return mCurrentSelectNo >= 0;
}

public boolean isSelectPopShown() {
	return (mSelectPopup != null && mSelectPopup
			.isShowing());
}

/**
 * Also computes the magnified-drag finger offset if it is not set yet, since moveSelectionCursor
 * needs it once dragging starts.
 */
public boolean isToutchOnSelectCursor(int x, int y) {
	if(mMaginFingerX < 0)
	{
		mMaginFingerX = CursorType.getCursorWidth()>>1;
		mMaginFingerY = (CursorType.getWedgeHeight() >>1) + CursorType.getCursorHeight();
	}
	return isSelectCursorShown()
			&& findSelectionCursor(x, y, SELECT_CURSOR_MAXDISTANCE) != CursorType.None;
}

public Point getSelectCursorPointLeft() {
	return mSelectCursorPointLeft;
}

public Point getSelectCursorPointRight() {
	return mSelectCursorPointRight;
}

public String getCurrentSelectText() {
	return mCurrentSelectText;
}

/**
 * These getters read the current comment page and throw if the document, comment model or page is
 * missing; callers such as fingerLongPressed rely on their try blocks.
 */
public float[] getOffsetXY() {
	return mDocument.getComment().getCurCmtPage().offsetXY();
}

public float[] getHW() {
	return mDocument.getComment().getCurCmtPage().getHW();
}

public float[] getRealPageMediaBox() {
	return mDocument.getCurrentPage() != null ? mDocument.getCurrentPage().mMediabox : null;
}

public int[] getCurViewMediaBox() {
	return mDocument.getCurrentView() != null ? mDocument.getCurrentView().getDrawBounds() : null;
}

public float getZoomFactor() {
	return mDocument.getComment().getCurCmtPage().zoomFactor();
}

/**
 * Opens the web search URL with the key URL-encoded, in whatever app handles the VIEW action.
 */
private void searchByInternet(String key){
    Intent intent = new Intent();
    intent.setAction("android.intent.action.VIEW");
    Uri uri = Uri.parse(SEARCH_BAIDU_URL + Uri.encode(key));
    intent.setData(uri);
    mContext.startActivity(intent);
}

/**
 * Starts the search list with the page count, the keyword and a flag to search at once; the result
 * returns to the host activity with request code 0.
 */
private void searchInPdf(String key){
	Intent intent = new Intent(mContext, SearchListActivity.class);
    intent.putExtra("pageCount", mDocument.getPageCount());
    intent.putExtra("startSearchRightNow", true);
    intent.putExtra("KEY_SEARCH_KEYWORD", key);
    ((Activity) mContext).startActivityForResult(intent, 0);
}

public boolean isSelectCursorIsNull() {
	if (mCurrentCursor == CursorType.None) {
		return true;
	}
	return false;
}

/**
 * A positive angle marks an annotation request, coloring tags 3, 12 and 13 with their stored
 * colors; otherwise default blue is used. A press on an existing highlight reselects it. Any other
 * press is mapped to page coordinates and the view decides whether text lies under it. Any
 * exception returns false.
 */
public boolean fingerLongPressed(int x, int y, int angle, int tag) {
	boolean selected;
	try
	{
		selected = true;
		if(angle > 0)
		{
			switch (tag) {
			case 3 : // highlight
				mCurrentSelectColor = mCurrentHighLightColor;
				break;
			case 12 : // underline
				mCurrentSelectColor = mCurrentUnderLineColor;
				break;
			case 13 : // strike-through
				mCurrentSelectColor = mCurrentDeleteLineColor;
				break;
			default:
				break;
			}
		}
		else
		{
			mCurrentSelectColor = SELECT_DEAULT_COLOR_BLUE;
		}
		mCurrentSelectType = tag;
		if(mMaginFingerX < 0)
		{
			mMaginFingerX = CursorType.getCursorWidth()>>1;
			mMaginFingerY = (CursorType.getWedgeHeight() >>1) + CursorType.getCursorHeight();
		}
		mIsTouchOnSelected = false;
		
		// When isLongTouchPressOnHighLight matches, selected stays true because that method has
		// already built the selection and popup.
		if (!isLongTouchPressOnHighLight(x, y))
		{
			// Example: x 300, no translation, offset 100 and zoom 2 give anotX (300 - 0 - 100) / 2
			// = 100.
			final int anotX = (int) ((x-mTranX - getOffsetXY()[0]) / getZoomFactor());
			final int anotY = (int) ((y-mTranY - getOffsetXY()[1]) / getZoomFactor());
			selected = mDocument.getCurrentView().isPressTextRegion(mDocument.getPageIndex(), PdfDocument.mHandle, anotX, anotY, angle);
			if (selected) {
				// Starts the selection in page-view mode with no index range, then lays out the
				// cursors and shows the popup. The right cursor becomes current so a drag extends
				// the end.
				mCurrentSelectNo = mDocument.getPageIndex(); // record current select page
				fingerPressStart(-1, -1, true);
				fingerPressRelease(true);
				mCurrentCursor = CursorType.Right;
			}else
				mCurrentSelectNo = -1;
		}
	}catch(Exception e)
	{
		e.printStackTrace();
		selected = false;
	}
	return selected;
}

/**
 * Unless the selection came from a highlight, the right cursor becomes current before release lays
 * out the cursors. Afterwards the points are swapped if left lies lower, so left stays the upper
 * cursor.
 */
public void touchUp(boolean isFillmenu) {
	if (!mIsTouchOnSelected) {
		mCurrentCursor = CursorType.Right;
	}
	TextSelectAction.getInstanse().fingerPressRelease(isFillmenu);
	if(mSelectCursorPointLeft!=null && mSelectCursorPointRight!=null)
	{
		if(mSelectCursorPointLeft.y > mSelectCursorPointRight.y )
		{
			Point pTemp = mSelectCursorPointLeft;
			mSelectCursorPointLeft = mSelectCursorPointRight;
			mSelectCursorPointRight = pTemp;
		}
	}
}

//the finger is released; the popup window is shown here when requested.
public void fingerPressRelease(boolean isFillmenu) {
	
	// Reads the selection rectangles and places the left cursor at the first rectangle's
	// bottom-left and the right cursor at the last one's bottom-right. It optionally shows the
	// popup, redraws and tells the view the press is released. An empty list throws at get(0), and
	// any exception clears the whole selection.
	try
	{
		Comment comment = mDocument.getComment(); // get current comment structure pointer
		// Returns quietly without a selection, skipping the redraw and release.
		if (comment == null || comment.getSelectRegions() == null)
			return;
		ArrayList items = comment.getSelectRegions().drawRectList(
				getZoomFactor(), getOffsetXY(), getHW()[4], getHW()[5]);
        
		RectF firstRectF = (RectF)items.get(0);
		RectF lastRectF =  (RectF)items.get(items.size()-1);
		int x = (int) firstRectF.left;
		int y = (int) firstRectF.bottom;
		onFingerReleased(x, y, (int)lastRectF.right, (int)lastRectF.bottom);
		// The popup anchor is the first rectangle's top-middle, translated: left 100 and right 200
		// give x 150 plus mTranX; height is that rectangle's height.
		int tempx = (int)(x + firstRectF.right)/2 + mTranX;
		int tempy = (int) firstRectF.top + mTranY;

		int height = y - tempy;
		// The second anchor is the last rectangle's bottom-middle, also translated.
		int xx2 =  (int)(lastRectF.left + lastRectF.right)/2;
		int yy2 =  (int) lastRectF.bottom;
		int remy = mTranY+yy2;
		int remx = mTranX+ xx2;
		if(isFillmenu)
		showPopSelectWindow(tempx, tempy, remx, remy, height);

		reShowCurPageView();
		fingerReleaseSwicth();
	}catch(Exception e)
	{
		clearTextSelect();
		e.printStackTrace();
	}
}

/**
 * Passes straight to pressSelect for the current page. Callers pass -1, -1 and true for a new
 * selection, or a highlight's start and end indexes with false when reselecting it.
 */
public void fingerPressStart(int x,int y,boolean bPageView){
    mDocument.getCurrentView().pressSelect(mDocument.getPageIndex(), x, y, PdfDocument.mHandle,bPageView);
}

/**
 * Converts the already untranslated point to page coordinates: entries 4 and 5 of getHW() are
 * removed and added back, so x becomes (x - offsetX) / zoom apart from truncation. The view then
 * moves the left or right end and the page is redrawn.
 */
public void fingerPressMove(int x, int y, boolean bLeftOrRight) {
	try
	{
		int nX =  (int) (x - getHW()[4]);
		int nY =  (int) (y - getHW()[5]);
		x = (int) ((nX -  getOffsetXY()[0] + getHW()[4])/ getZoomFactor());
		y = (int) ((nY -  getOffsetXY()[1] + getHW()[5])/ getZoomFactor());
		mDocument.getCurrentView().moveSelect(mDocument.getPageIndex(), x, y, bLeftOrRight);
		reShowCurPageView();
	}catch(Exception e)
	{
		e.printStackTrace();
	}
}
public void fingerReleaseSwicth(){
	mDocument.getCurrentView().releaseSelect();
}

/**
 * Adds the selection to the comment model as an annotation of the current type with its stored
 * color. A plain selection (type 8) becomes a highlight (type 3), and any unknown type uses
 * default blue.
 */
public  synchronized void  highLightSelect() {
	int color = SELECT_DEAULT_COLOR_BLUE;
	Comment comment = mDocument.getComment();
	switch (mCurrentSelectType) {
	case 3 :
		color = mCurrentHighLightColor;
		break;
	case 12 :
		color = mCurrentUnderLineColor;
	break;
	case 13 :
		color = mCurrentDeleteLineColor;
	break;
	case 8 :
		mCurrentSelectType = 3;
		color = mCurrentHighLightColor;
	break;
	default:
		break;
	}
	comment.addHighLight(color,mCurrentSelectType);
}
/**
 * Sets type 12 before delegating, so the stored underline color is used.
 */
public  synchronized void underLineSelect(){
	mCurrentSelectType = 12;
	highLightSelect();
}
/**
 * Sets type 13 before delegating, so the stored strike-through color is used.
 */
public  synchronized void deletLineSelect(){
	mCurrentSelectType = 13;
	highLightSelect();
}
/**
 * Skips the reset when no document or view is set.
 */
public void resetSelectIndex()
{
	if(mDocument != null && mDocument.getCurrentView() != null)
		mDocument.getCurrentView().clearSelect();
}

/**
 * Marks the current comment element deleted, when there is one, instead of removing it, then
 * clears the selection.
 */
public void removeHighLightSelect() {

	Comment comment = mDocument.getComment();
	if ( comment.getCurCmtPage() != null && comment.getCurCmtPage().curEle() != null )
		comment.getCurCmtPage().curEle().setState(CmtEle.STATE_DEL);

	clearTextSelect();
}

public void hideSelectCursor() {
	mCurrentCursor = CursorType.None;
}

/**
 * Resets the cursor and drag offsets but leaves the cursor points untouched.
 */
public void clearSelectDrawPage() {
	mCurrentCursor = CursorType.None;
	mDisLX = 0;
	mDisLY = 0;
	mDisRX = 0;
	mDisRY = 0;
}

/**
 * Loads the three annotation colors from default shared preferences, keyed by the button label
 * strings; highlight falls back to translucent green and both line styles to opaque red.
 */
public void setmContext(Context context) {
	mContext = context;
	SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(mContext);
	mCurrentHighLightColor = sp.getInt(mContext.getString(R.string.select_button_highlight), 0x5000FF00);
	mCurrentUnderLineColor = sp.getInt(mContext.getString(R.string.select_button_under_line), 0xFFFF0000);
	mCurrentDeleteLineColor = sp.getInt(mContext.getString(R.string.select_button_delete_line), 0xFFFF0000);
}

public void setmLayout(ViewGroup mLayout) {
	this.mLayout = mLayout;
}

public void setCmtColorStyleLisener(CommentMenuClickListener lis)
{
	mPopWindowItemListener = lis;
}

public void setIsTouchOnSelected(boolean isTouchOnSelected) {
	this.mIsTouchOnSelected = isTouchOnSelected;
}

public int getDefaultColor(){
	return mCurrentHighLightColor;
}

/**
 * Draws one cursor. True picks the left point with a shape extending left, false the right point
 * extending right. The four vertices run down the cursor edge from y to y + h, across by the
 * cursor width, then up to y + wedge.
 */
public void drawSelectionCursor(Canvas canvas, boolean isCursorDragged) {

	int x = 0;
	int y = 0;
	if(isCursorDragged)
	{
		x = mSelectCursorPointLeft.x;
		y = mSelectCursorPointLeft.y;
	}
	else
	{
		x = mSelectCursorPointRight.x;
		y = mSelectCursorPointRight.y;
	}
	int w = CursorType.getCursorWidth();
	int h = CursorType.getCursorHeight();
	int wedge = CursorType.getWedgeHeight();
	
	int []xl = {x,x,x -w,x-w};
	int []xr = {x,x,x +w,x+w};
	int []ylr = {y,y + h,y + h,y + wedge};
	if(isCursorDragged)
	{
		fillPolygon(canvas, xl, ylr);
		drawPolygonalLine(canvas,xl, ylr);
	}
	else
	{
		fillPolygon(canvas, xr, ylr);
		drawPolygonalLine(canvas,xr, ylr);
	}
}

/**
 * Starts at the last vertex and lines through every vertex in order, which closes the shape before
 * filling it.
 */
private void fillPolygon(Canvas canvas,int[] x,int[] y)
{
	Path path = new Path();
	int nLen = x.length -1;
	path.moveTo(x[nLen],y[nLen]);
	for(int i=0; i<= nLen; i++)
		path.lineTo(x[i], y[i]);

	canvas.drawPath(path, fillPaint);
}

private void drawPolygonalLine(Canvas canvas,int[] x,int[] y)
{
	if(canvas != null)
	{
		Path path = new Path();
		int nLen = x.length -1;
		path.moveTo(x[nLen],y[nLen]);
		for(int i=0; i<= nLen; i++)
			path.lineTo(x[i], y[i]);

		canvas.drawPath(path, mCursorPaint);
	}
}
/**
 * Creates the popup on first use with the layout and comment listener and reuses it afterwards;
 * failures are swallowed.
 */
public void showPopSelectWindow(int x, int y, int xx2, int yy2, int height) {

	try
	{
		if(mSelectPopup == null)
		{
			mSelectPopup = new SelectPopup((Activity)mContext, mLayout,
					mPopWindowItemListener);
		}

		mSelectPopup.showPopup(x, y, xx2, yy2, mIsTouchOnSelected);
	}catch(Exception e)
	{if(DEBUG){
		Log.i(TAG, "showPopSelectWindow ========= " + e.toString());
	}}
}

private void onFingerReleased(int lx, int ly, int rx, int ry) {
	mSelectCursorPointLeft.x = lx;
	mSelectCursorPointLeft.y = ly;
	mSelectCursorPointRight.x = rx;
	mSelectCursorPointRight.y = ry;
}

/**
 * Draws both cursors unless the current cursor is None, which is how highlight reselection and
 * clearSelectDrawPage hide them.
 */
public void drawSelectCursor(Canvas canvas) {
	if (isSelectCursorIsNull() == false) {
		drawSelectionCursor(canvas, true);
		drawSelectionCursor(canvas, false);
	}
}

public void hideSelect() {
	if (mSelectPopup != null)
		mSelectPopup.hidePopup();
}

public void hideSelectPopwindow() {
	if (mSelectPopup != null)
		mSelectPopup.hidePopup();
}

/**
 * A non-negative state appends a rectangle shifted by the page offset, and state 1 also records
 * the start index. A negative state records the end index, hands the rectangles to the comment
 * model for this page and type, and empties the list.
 */
private void drawSelectRegion(int left,int top, int right,int bottom ,int state, int start, int end) {
	Comment comment = mDocument.getComment();
	try {
		if (state >= 0) 
		{
			if (state == 1)
				mStart = start;
			mDrawRectList.add(new RectF((int) getOffsetXY()[0] + left,
					(int)getOffsetXY()[1] + top,
					(int)getOffsetXY()[0] + right, (int)getOffsetXY()[1] + bottom));
		}else {
			mEnd = end;
			comment.addSelectRegion(mDocument.getPageIndex(), mStart, mEnd,
					mDrawRectList, mCurrentSelectType);
			mDrawRectList.clear();
		}
	} catch (Exception e) {
		e.printStackTrace();
	}
}

/**
 * A tap while the popup is showing dismisses the selection and returns false. Otherwise the
 * comment model's current element is reselected and the popup shown. A missing element, or one
 * that fails the CmtHighLight cast, returns false.
 */
public boolean showPopBySingleTapConfirmed(){
	try
	{
		if (mSelectPopup != null && mSelectPopup.isShowing())
		{
			clearTextSelect();
			return false;
		}
		
		CmtHighLight pCmtHLEle = (CmtHighLight)mDocument.getComment().curEle();
		if (pCmtHLEle == null)
		{
			return false;
		}
		mCurrentCursor = CursorType.None;
		if(mMaginFingerX < 0)
		{
			mMaginFingerX = CursorType.getCursorWidth()>>1;
			mMaginFingerY = (CursorType.getWedgeHeight() >>1) + CursorType.getCursorHeight();
		}
		
		mCurrentSelectNo = mDocument.getPageIndex(); // record current select page

		if(DEBUG) {
		String tag = TAG;
		String msg = "press in select region ############## " + pCmtHLEle.getStart() + ";" + pCmtHLEle.getEnd();
			Log.d(tag, msg);
		}

			int nStart = pCmtHLEle.getStart();
			int nEnd = pCmtHLEle.getEnd();
			
			mIsTouchOnSelected = true;
			fingerPressStart(nStart, nEnd, false);
			mDocument.getComment().addSelectRegion(pCmtHLEle);

			fingerPressRelease(true);
			return true;
	}catch(Exception e)
	{
		e.printStackTrace();
		mIsTouchOnSelected = false;
	}
	return mIsTouchOnSelected;
}

/**
 * Returns false unchanged when the page has no highlights. Otherwise it maps the press to page
 * coordinates and reselects the first non-deleted type 3 element whose rectangle contains it,
 * showing the popup. Running out of memory triggers a GC and returns false.
 */
public boolean isLongTouchPressOnHighLight(int x, int y){
	try {
		if (mDocument == null || mDocument.getComment() == null || mDocument.getComment().getCurCmtPage() == null || !mDocument.getComment().getCurCmtPage().haveHighLights()) {
			mIsTouchOnSelected = false;
			return mIsTouchOnSelected;
		} 
		
		mCurrentCursor = CursorType.None;
		if(mMaginFingerX < 0)
		{
			mMaginFingerX = CursorType.getCursorWidth()>>1;
			mMaginFingerY = (CursorType.getWedgeHeight() >>1) + CursorType.getCursorHeight();
		}
		
		// Set before the search and left set even when no highlight matches.
		mCurrentSelectNo = mDocument.getPageIndex(); // record current select page

		// The press loses the translation and page offset, gains getHW() entries 4 and 5, and is
		// divided by the zoom factor.
		int PressX = (int) ((x - mTranX - getOffsetXY()[0] + getHW()[4]) / getZoomFactor());
		int PressY = (int) ((y - mTranY - getOffsetXY()[1] + getHW()[5]) / getZoomFactor());
		ArrayList highLightRegions = mDocument.getComment().getCurCmtPage().eleList();
		for(Iterator   i = highLightRegions.iterator(); i.hasNext();)  //查找高亮区域
		{
			CmtEle pCmtEle = (CmtEle)i.next();
			if (pCmtEle.type() == 3)
			{
				CmtHighLight pCmtHLEle = (CmtHighLight)pCmtEle;
				if(pCmtHLEle.getState() != CmtEle.STATE_DEL && pCmtHLEle.getmRectF().contains(PressX, PressY)){
					if(DEBUG) {
						String tag = TAG;
						String msg = "press in select region ############## " + pCmtHLEle.getStart() + ";" + pCmtHLEle.getEnd();
						Log.d(tag, msg);
					}

					int nStart = pCmtHLEle.getStart();
					int nEnd = pCmtHLEle.getEnd();
					
					mIsTouchOnSelected = true;
					fingerPressStart(nStart, nEnd, false);
					mDocument.getComment().addSelectRegion(pCmtHLEle);
					
					fingerPressRelease(true);
					return true;
				}
			}
		}
	}catch(Exception e)
	{
		e.printStackTrace();
	}
    catch(OutOfMemoryError e)
    {
	e.printStackTrace();
	System.gc();
    }
	mIsTouchOnSelected = false;
	return mIsTouchOnSelected;
}

//moves the cursor while the finger is pressed and not yet released
public void moveSelectionCursor(int x, int y, boolean bMagin) {
	
	// Without magnification the touched point, minus translation, becomes the cursor point. A
	// cursor that is neither Left nor Right still moves the right end in the view.
	if (!bMagin) {
		boolean isLeft = false;
		if (mCurrentCursor == CursorType.Right) {
			mSelectCursorPointRight.x = (int) (x - mTranX);
			mSelectCursorPointRight.y = (int) (y - mTranY);
		} else if (mCurrentCursor == CursorType.Left) {
			mSelectCursorPointLeft.x = (int) (x - mTranX);
			mSelectCursorPointLeft.y = (int) (y - mTranY);
			isLeft = true;
		}

		fingerPressMove(x-mTranX, y-mTranY, isLeft);
	} else {
		// With magnification the cursor sits away from the finger: new_x = x - finger offset -
		// drag offset, so x 300, offset 10 and mDisRX 5 give 285. With no current cursor nothing
		// moves.
		int new_x = 0;
		int new_y = 0;
		int tempY = ((int) y -(int) mMaginFingerY);
		int tempX = ((int) x -(int) mMaginFingerX);
		boolean isLeft = false;

			if (mCurrentCursor == CursorType.Right) {
				new_x = tempX - mDisRX;
				new_y = tempY - mDisRY;
				mSelectCursorPointRight.x = (int) (new_x);	
				mSelectCursorPointRight.y = (int) (new_y);
			} else if (mCurrentCursor == CursorType.Left) {
				new_x = tempX - mDisLX;
				new_y = tempY - mDisLY;
				mSelectCursorPointLeft.x = (int) (new_x);
				mSelectCursorPointLeft.y = (int) (new_y);
				isLeft = true;
			}else
				return;

		fingerPressMove(new_x, new_y, isLeft);
	}
}

/**
 * Updates the highlight color and writes it synchronously with commit under the key setmContext
 * reads; the two methods below do the same for underline and strike-through.
 */
public void setDefaultColor(int color){
	mCurrentHighLightColor = color;
	SharedPreferences editPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);
	SharedPreferences.Editor edit = editPreferences.edit();
	edit.putInt(mContext.getString(R.string.select_button_highlight), mCurrentHighLightColor);
	edit.commit();
}

public void setDefaultUnderLineColor(int color){
	mCurrentUnderLineColor = color;
    SharedPreferences editPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);
    SharedPreferences.Editor edit = editPreferences.edit();
    edit.putInt(mContext.getString(R.string.select_button_under_line), mCurrentUnderLineColor);
    edit.commit();
}
public void setDefaultDeleteLineColor(int color){
	mCurrentDeleteLineColor = color;
    SharedPreferences editPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);
    SharedPreferences.Editor edit = editPreferences.edit();
    edit.putInt(mContext.getString(R.string.select_button_delete_line), mCurrentDeleteLineColor);
    edit.commit();
}

/*
 * handles touch events for dragging the selection cursors
 * */
public boolean onTouchEventXY(MotionEvent event) {
	float x = event.getX();
	float y = event.getY();
	boolean bRet = false;
	
	// ACTION_DOWN returns true only when no highlight is reselected and the press hits a cursor
	// within the maximum distance. Moves drag with magnification, and ACTION_UP always finishes
	// the press and shows the popup. Every other case returns false.
	switch (event.getAction()) {
	case MotionEvent.ACTION_DOWN:
		if(mIsTouchOnSelected == false)
			bRet = isToutchOnSelectCursor((int) event.getX(),(int) event.getY());
		else
			bRet = false;
		break;
	case MotionEvent.ACTION_MOVE:
		if(mIsTouchOnSelected == false)
			moveSelectionCursor((int) x, (int) y,true);
		break;
	case MotionEvent.ACTION_UP:
		touchUp(true);				
		break;
	}
	return bRet;
}
}
