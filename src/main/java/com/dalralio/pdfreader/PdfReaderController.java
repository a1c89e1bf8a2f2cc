package com.dalralio.pdfreader;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.os.SystemClock;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dalralio.R;
import com.dalralio.pdfreader.comment.CmtEle;
import com.dalralio.pdfreader.comment.Comment;
import com.dalralio.pdfreader.exception.PageLoadException;

import java.util.Timer;

/**
 * The reader's page view. It draws through SurfaceDrawThread on its surface, turns touches into page
 * moves, flips, zooms and text selection through PageGestureListener, and is told of page loads as
 * the controller's page listener. Offsets are the scroll position of the screen on the laid-out
 * page, in pixels.
 */
public final class PdfReaderController extends SurfaceView implements SurfaceHolder.Callback,
		PageListener {
	final PdfReaderActivity activity;
	final PageController viewManager;
	final Object document;
	/**
	 * Message 1 hides the brightness popup and stores the brightness.
	 */
	final Handler handler;
	final PopupWindow lightPopup;
	final TextView lightValueText;
	final SeekBar brightnessBar;
	/**
	 * This view itself, which carries the id LayoutLight the brightness popup is shown over.
	 */
	final View rootView;
	/**
	 * The menu of a selected comment element, and the one of a pop-up note.
	 */
	final PopupWindow displayTab;
	final PopupWindow popTextMenu;
	Timer flingTimer;

	long lastTapTime;
	float lastTapX;
	float lastTapY;
	/**
	 * Size of the page view when the zoom began; float, since it is divided by the screen size.
	 */
	float tapViewX;
	float tapViewY;
	float savedOffsetX;
	float savedOffsetY;
	boolean isZoomLocked;
	boolean isZoooming;
	boolean isTextSelecting = true;
	/**
	 * 0 while a comment element is selected, so scrolls move it; -1 otherwise.
	 */
	int commentIndex = -1;
	int flipState = AppSettings.FLIP_DIRECTION_NONE;
	long lastUserActionTime;

	private final SurfaceDrawThread renderThread;
	private final GestureDetector gestureDetector;
	private final CommentMenuClickListener commentMenuListener;
	private final View commentMenuEdit;
	private MenuPanel tabLogic;
	private Bitmap pageBitmap;
	private Bitmap backBitmap;
	private Bitmap placeholderIcon;
	/**
	 * A flip that follows the finger: its signed distance (positive toward the next page), its
	 * direction and the fling velocity that ends it.
	 */
	private boolean flipping;
	private int flipDistance;
	private int flipDirection;
	private int flipVelocity;
	private boolean flipEnabled = true;

	public PdfReaderController(PdfReaderActivity activity, PageController controller) {
		super(activity);
		this.activity = activity;
		this.viewManager = controller;
		this.document = controller.getDocument();
		this.rootView = this;
		setId(R.id.LayoutLight);
		getHolder().addCallback(this);
		controller.pageListener = this;

		View lightView = activity.getLayoutInflater().inflate(R.layout.light_popup, null);
		this.lightValueText = (TextView) lightView.findViewById(R.id.light_value);
		this.brightnessBar = (SeekBar) lightView.findViewById(R.id.light_bar);
		this.lightPopup = new PopupWindow(lightView, ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		this.handler = new BrightnessHandler(this);

		this.commentMenuListener = new CommentMenuClickListener(this);
		TextSelectAction.getInstanse().setCmtColorStyleLisener(this.commentMenuListener);
		View menuView = createCommentMenu(true);
		this.commentMenuEdit = menuView.findViewById(R.id.cmt_menu_edit);
		this.displayTab = new PopupWindow(menuView, ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		this.popTextMenu = new PopupWindow(createCommentMenu(false),
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

		this.gestureDetector = new GestureDetector(activity, new PageGestureListener(this));
		this.placeholderIcon = BitmapFactory.decodeResource(getResources(), R.drawable.page_loading);
		this.renderThread = new SurfaceDrawThread(getHolder(), controller);
		createBitmaps();
		this.renderThread.start();
	}

	private View createCommentMenu(boolean withStyle) {
		View view = activity.getLayoutInflater().inflate(R.layout.cmt_menu_popup, null);
		View delete = view.findViewById(R.id.cmt_menu_del);
		View style = view.findViewById(R.id.cmt_menu_style);
		View edit = view.findViewById(R.id.cmt_menu_edit);
		delete.setTag(Integer.valueOf(R.string.cmt_del));
		style.setTag(Integer.valueOf(R.string.cmt_style));
		edit.setTag(Integer.valueOf(R.string.cmt_edit));
		delete.setOnClickListener(commentMenuListener);
		style.setOnClickListener(commentMenuListener);
		edit.setOnClickListener(commentMenuListener);
		if (!withStyle) {
			style.setVisibility(View.GONE);
		}
		return view;
	}

	/**
	 * The page bitmaps have the target size; the flip draws the incoming page into the second.
	 */
	private void createBitmaps() {
		int width = Math.max(1, viewManager.targetWidth);
		int height = Math.max(1, viewManager.targetHeight);
		Bitmap oldPage = pageBitmap;
		Bitmap oldBack = backBitmap;
		pageBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		backBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		renderThread.setBitmaps(pageBitmap, backBitmap, placeholderIcon,
				activity.getString(R.string.page_loading));
		if (oldPage != null) {
			oldPage.recycle();
		}
		if (oldBack != null) {
			oldBack.recycle();
		}
	}

	void setTabLogic(MenuPanel tabLogic) {
		this.tabLogic = tabLogic;
	}

	/**
	 * Stops the drawing thread and waits for it; safe to call off the UI thread.
	 */
	void stopView() {
		cancelResetTask();
		renderThread.running = false;
		renderThread.interrupt();
		try {
			renderThread.join();
		} catch (InterruptedException e) {
		}
	}

	void clearView() {
		renderThread.setBitmaps(null, null, placeholderIcon, null);
		if (pageBitmap != null) {
			pageBitmap.recycle();
			pageBitmap = null;
		}
		if (backBitmap != null) {
			backBitmap.recycle();
			backBitmap = null;
		}
	}

	/**
	 * After a size change: new bitmaps for the new target size, then a redraw.
	 */
	void reload() {
		hideComment();
		createBitmaps();
		renderThread.requestRedraw();
	}

	Bitmap getBitmap() {
		return renderThread.getBitmap();
	}

	void drawTo(Canvas canvas) {
		renderThread.drawCurrent(canvas);
	}

	void setFlipEnabled(boolean enabled) {
		this.flipEnabled = enabled;
	}

	/**
	 * Touches of the page: the selection cursors take a press on them and their release, the
	 * rest goes to the gesture listener. A release ends a flip that follows the finger.
	 */
	void onTouchPage(MotionEvent event) {
		resetUserActionTime();
		TextSelectAction select = TextSelectAction.getInstanse();
		int action = event.getAction();
		if (action == MotionEvent.ACTION_DOWN) {
			cancelResetTask();
			flipState = AppSettings.FLIP_DIRECTION_NONE;
			if (select.isSelectCursorShown()) {
				select.onTouchEventXY(event);
			}
		}
		gestureDetector.onTouchEvent(event);
		if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			if (select.isSelectCursorShown() && select.getCurrentCursor() != CursorType.None) {
				select.onTouchEventXY(event);
			}
			if (flipping) {
				renderThread.requestFlip(false, Math.abs(flipDistance), flipDistance > 0,
						flipVelocity, flipDirection);
				flipping = false;
				flipDistance = 0;
				flipVelocity = 0;
			}
			if (lightPopup.isShowing()) {
				handler.sendEmptyMessageDelayed(1, 1000);
			}
		}
	}

	void resetUserActionTime() {
		lastUserActionTime = SystemClock.uptimeMillis();
	}

	/**
	 * Stops a running fling.
	 */
	void cancelResetTask() {
		// The field keeps the cancelled timer, since a fling step may still be reading it.
		if (flingTimer != null) {
			flingTimer.cancel();
		}
	}

	/**
	 * Starts a fling, or, while a flip follows the finger, keeps its velocity to end the flip.
	 */
	void flingScreen(float velocityX, float velocityY) {
		if (flipping) {
			float velocity = flipDirection == AppSettings.FLIP_DIRECTION_PORT ? velocityY : velocityX;
			// Only a fling toward the incoming page completes the flip.
			flipVelocity = (flipDistance > 0) == (velocity < 0) ? (int) Math.abs(velocity) : 0;
			return;
		}
		cancelResetTask();
		Timer timer = new Timer();
		flingTimer = timer;
		timer.schedule(new FlingTask(this, velocityX, velocityY), 0, 20);
	}

	/**
	 * Draws the page in full where it is: when a fling stops, or for a fling toward an edge the
	 * page already touches.
	 */
	void resetView() {
		renderThread.requestRedraw();
	}

	/**
	 * Scrolls the page by dx, dy, kept inside the laid-out page.
	 */
	void moveScreen(int dx, int dy) {
		PdfView view = viewManager.getCurrentView();
		if (view == null) {
			return;
		}
		float x = clamp(viewManager.getOffsetX() + dx, view.getWidth() - viewManager.targetWidth);
		float y = clamp(viewManager.getOffsetY() + dy, view.getHeight() - viewManager.targetHeight);
		viewManager.setOffset(x, y);
		renderThread.requestMove((int) x, (int) y);
	}

	/**
	 * Scrolls the zoomed page while its layout is still being rendered.
	 */
	void movePairPage(float dx, float dy) {
		float x = clamp(viewManager.getOffsetX() + dx, viewManager.pageWidth - viewManager.targetWidth);
		float y = clamp(viewManager.getOffsetY() + dy, viewManager.pageHeight - viewManager.targetHeight);
		viewManager.setOffset(x, y);
		updateView();
	}

	private static float clamp(float value, float max) {
		if (value > max) {
			value = max;
		}
		return value < 0 ? 0 : value;
	}

	/**
	 * Up and down keys scroll a third of the screen, and turn the page at its end.
	 */
	void scrollByKey(int factor) {
		PdfView view = viewManager.getCurrentView();
		if (view == null) {
			return;
		}
		float maxY = Math.max(0, view.getHeight() - viewManager.targetHeight);
		float y = viewManager.getOffsetY();
		if ((factor > 0 && y >= maxY) || (factor < 0 && y <= 0)) {
			turnPage(factor);
		} else {
			moveScreen(0, factor * viewManager.targetHeight / 3);
		}
	}

	private void turnPage(int step) {
		try {
			viewManager.gotoPage(step, true);
		} catch (PageLoadException e) {
		}
	}

	/**
	 * A scroll past the page edge drags the neighbouring page in; offsetX and offsetY are where the
	 * scroll would put the page. Nothing moves when there is no page in that direction.
	 */
	void flipPageByScroll(int offsetX, int offsetY, int widthMax, int heightMax) {
		int direction = flipState != AppSettings.FLIP_DIRECTION_NONE ? flipState
				: AppSettings.getSettingInstanse().getFlipDirection();
		int delta = direction == AppSettings.FLIP_DIRECTION_PORT
				? (int) (offsetY - viewManager.getOffsetY())
				: (int) (offsetX - viewManager.getOffsetX());
		int distance = flipDistance + delta;
		int target = viewManager.getPageIndex() + (distance > 0 ? 1 : -1);
		if (distance == 0 || target < 1 || target > viewManager.getPageCount()) {
			return;
		}
		flipping = true;
		flipDistance = distance;
		flipDirection = direction;
		renderThread.requestFlip(true, Math.abs(distance), distance > 0, 0, direction);
	}

	/**
	 * Zooms the page by delta, as a multiple of the screen size, about the last tap. The new
	 * layout is rendered at the new scale; until it arrives the old one is shown scaled. Zooming
	 * back to the screen size returns to the fitted layout. Returns false when nothing changes.
	 */
	boolean applyZoom(float delta) {
		PdfView view = viewManager.getCurrentView();
		if (view == null || tapViewX <= 0 || tapViewY <= 0) {
			return false;
		}
		float oldZoom = AppSettings.getSettingInstanse().getDisplayModeStatus() == -2.0F
				? tapViewX / viewManager.targetWidth : tapViewY / viewManager.targetHeight;
		float newZoom = oldZoom + delta;
		if (newZoom <= 0 || delta == 0) {
			return false;
		}
		float ratio = newZoom / oldZoom;
		int zoomWidth = (int) (tapViewX * ratio);
		int zoomHeight = (int) (tapViewY * ratio);
		// The tapped point stays where it is on the screen.
		viewManager.setOffset(
				clamp((savedOffsetX + lastTapX) * ratio - lastTapX, zoomWidth - viewManager.targetWidth),
				clamp((savedOffsetY + lastTapY) * ratio - lastTapY, zoomHeight - viewManager.targetHeight));
		float scale = view.getZoom() * ratio;
		if (Math.abs(newZoom - 1.0f) < 0.01f) {
			viewManager.resetZoom();
		} else {
			viewManager.zoom = scale;
			viewManager.setZoomBase(scale);
		}
		viewManager.scale = scale;
		viewManager.useStoredPageSize = true;
		viewManager.pageWidth = zoomWidth;
		viewManager.pageHeight = zoomHeight;
		return true;
	}

	/**
	 * Shows the current layout scaled to the pending zoom.
	 */
	void updateView() {
		renderThread.requestZoom(new Rect((int) viewManager.getOffsetX(),
				(int) viewManager.getOffsetY(), (int) viewManager.pageWidth, (int) viewManager.pageHeight), 0, 0);
	}

	/**
	 * Renders the current page again at the pending zoom; the cache keeps only that page meanwhile.
	 */
	void refreshView() {
		viewManager.refreshCurrentPage();
		viewManager.pendingReload = true;
		viewManager.requestRender();
	}

	/**
	 * A long press that selected no text opens the crop dialog.
	 */
	void showLongPressMenu() {
		if (!TextSelectAction.getInstanse().isSelectCursorShown()) {
			activity.showDialog(16);
		}
	}

	/**
	 * A tap on the left or right quarter turns the page when flipping is enabled; a tap elsewhere
	 * shows or hides the menu.
	 */
	void wallpaperChangePageOffset(int x, int y) {
		if (flipEnabled && x < ScreenInfo.leftBound) {
			turnPage(-1);
		} else if (flipEnabled && x > ScreenInfo.rightBound) {
			turnPage(1);
		} else if (tabLogic != null) {
			tabLogic.toggleTabs();
		}
	}

	/**
	 * Shows the menu of the selected comment element next to its rectangle; a pop-up note gets its
	 * own menu, and only a text comment can be edited from the element menu.
	 */
	void setCommentRect(RectF rect) {
		Comment comment = viewManager.getComment();
		CmtEle element = comment == null ? null : comment.curEle();
		if (element == null || getWindowToken() == null) {
			return;
		}
		hideComment();
		PopupWindow menu = element.type() == 6 ? popTextMenu : displayTab;
		commentMenuEdit.setVisibility(element.type() == 1 ? View.VISIBLE : View.GONE);
		int y = (int) rect.top - MessageUtil.dpToPx(48);
		menu.showAtLocation(this, Gravity.NO_GRAVITY, (int) rect.left, y < 0 ? (int) rect.bottom : y);
		commentIndex = 0;
	}

	void hideComment() {
		if (displayTab.isShowing()) {
			displayTab.dismiss();
		}
		if (popTextMenu.isShowing()) {
			popTextMenu.dismiss();
		}
		commentIndex = -1;
	}

	boolean isCommentMode() {
		return displayTab.isShowing() || popTextMenu.isShowing();
	}

	void clearSelection() {
		TextSelectAction.getInstanse().clearTextSelect();
		hideComment();
	}

	@Override
	public void onPageChanged() {
		// A page that arrives ends a pending zoom; its layout now has the zoomed size.
		viewManager.inPairModel = false;
		viewManager.useStoredPageSize = false;
		renderThread.requestRedraw();
		if (tabLogic != null) {
			tabLogic.refreshPageInfo();
		}
	}

	@Override
	public void onViewChanged() {
		renderThread.requestRedraw();
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		renderThread.requestRedraw();
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		renderThread.requestRedraw();
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
	}
}
