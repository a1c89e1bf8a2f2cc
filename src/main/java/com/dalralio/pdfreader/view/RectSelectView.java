/*
 * An overlay that lets the user move and resize a rectangle with four corner handles, kept inside
 * bounds taken from the current page's media box. Making the view visible resets the rectangle to
 * a 200-pixel square at the screen centre, computes those bounds and shows an OK/Cancel popup
 * above it. Touch events must be passed to handleTouch by the caller: pressing picks a handle,
 * moving reshapes the rectangle, and lifting shows the popup again. PopupClickListener reads rect,
 * activity and listener when a button is clicked.
 */
package com.dalralio.pdfreader.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.PopupWindow;

import com.dalralio.R;
import com.dalralio.pdfreader.AppSettings;
import com.dalralio.pdfreader.PdfReaderActivity;
import com.dalralio.pdfreader.TextSelectAction;
import com.dalralio.pdfreader.MenuPanel;
import com.dalralio.pdfreader.MessageUtil;
import com.dalralio.pdfreader.ScreenInfo;

public final class RectSelectView extends View {

    /**
     * In view pixels. PopupClickListener reads this rectangle directly.
     */
    RectF rect = new RectF();
    //rect size
    private final int handleSize = MessageUtil.dpToPx(25.0F);
    //draw radius size
    private final int handleRadius = 4*2;
    private Paint borderPaint = new Paint();
    private Paint handlePaint = new Paint();
    
    /**
     * -1 means none, 0–3 are the corners top-left, top-right, bottom-right, bottom-left, and 4
     * means the whole rectangle is dragged.
     */
    private int activeHandle = -1;
    
    private int lastX = 0;
    private int lastY = 0;
    //screen bound
    private int[] bounds = new int[]{0,0,0,0};
    private int offsetY = 0;
    private int offsetX = 0;
    
    private int popupMargin;
    private int popupTextHeight;
    private int popupWidth;
    private View popupView = null;
    private PopupWindow popup = null;
    private Button deleteButton;
    private Button editButton;
    
    private View.OnClickListener clickListener;
    MenuPanel listener;
    PdfReaderActivity activity;
    
    public RectSelectView(Context paramContext, MenuPanel listener) {
        super(paramContext);
        clickListener = new PopupClickListener(this);
        activity = (PdfReaderActivity) paramContext;
        this.listener = listener;
        popupMargin = activity.getResources().getDimensionPixelSize(R.dimen.pop_margin);
        popupTextHeight = activity.getResources().getDimensionPixelSize(R.dimen.pop_poptext_height);
        // Twice a button width, so the popup fits both buttons. showPopup uses this width to
        // centre the popup.
        popupWidth = activity.getResources().getDimensionPixelSize(R.dimen.pop_button_width) * 2;
        popupView = activity.getLayoutInflater().inflate(R.layout.cmt_popup_set, null);
        popup = new PopupWindow(popupView, -2, -2);
        popup.setWidth(popupWidth);        
        deleteButton = (Button)popupView.findViewById(R.id.cmt_pop_del);
        editButton = (Button)popupView.findViewById(R.id.cmt_pop_edit);
        popupView.findViewById(R.id.cmt_hight_light_color).setVisibility(View.GONE);
        popupView.findViewById(R.id.cmt_cancel_hight_light).setVisibility(View.GONE);
        popupView.findViewById(R.id.cmt_pop_style).setVisibility(View.GONE);
        // The delete and edit buttons are reused as OK and Cancel. Their tags are the string ids
        // that PopupClickListener switches on.
        deleteButton.setTag(R.string.ok);
        editButton.setTag(R.string.cancel);
        deleteButton.setText(R.string.ok);
        editButton.setText(R.string.cancel);
        deleteButton.setOnClickListener(clickListener);
        editButton.setOnClickListener(clickListener);
        //init paint
        borderPaint.setColor(Color.BLUE);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(MessageUtil.dpToPx(3.0F));
        handlePaint.setAntiAlias(true);
        handlePaint.setDither(true);
        handlePaint.setColor(0xff5894e2);
        handlePaint.setStyle(Paint.Style.STROKE);
        handlePaint.setStrokeWidth(MessageUtil.dpToPx(5.0F));
    }
    
    private void showPopup() {
        // Centres the popup over the rectangle and places it above the top by margin plus text
        // height. Example: left 440, width 200, popupWidth 300 gives x = 440 + (200 − 300) / 2 =
        // 390.
        int left = (int) (rect.left + (rect.width() - popupWidth)/2);
        int top = (int) rect.top - popupMargin - popupTextHeight;
        popup.showAtLocation(this, Gravity.NO_GRAVITY, left, top);
    }
    

    public final boolean handleTouch(MotionEvent paramMotionEvent) {
        float f = paramMotionEvent.getX();
        float f1 = paramMotionEvent.getY();
        // Actions 0 (down), 1 (up) and 2 (move) are handled. Any other action returns true without
        // changes.
        switch (paramMotionEvent.getAction()) {
        default:
            return true;
        case 0: 
        {
            popup.dismiss();
            lastX = (int)f;
            lastY = (int)f1;
            //rect width
            float f2 = handleSize;// 25dp
            int x = lastX;
            int y = lastY;
            RectF rectF = rect;
            float left = rectF.left;
            float top = rectF.top;
            float right = rectF.right;
            float bottom = rectF.bottom;
            // Each corner gets a handleSize square centred on it. inset(-16, -16) then widens it
            // by 16 px on each side. Example: handleSize 50 px gives offset 25 and a hit box 82 px
            // wide.
            float offset = f2 / 2;
            RectF rectFs[] = new RectF[] { 
                    new RectF(left - offset, top - offset, left + offset, top + offset),
                    new RectF(right - offset, top - offset, right + offset, top + offset), 
                    new RectF(right - offset, bottom - offset, right + offset, bottom + offset), 
                    new RectF(left - offset, bottom - offset, left + offset, bottom + offset) 
            };
            
            int result = -1;
            int i = 0;
            // Corners are tested in order 0–3 and the first hit wins. The interior (4) is tested
            // only when no corner matched, so a corner takes precedence near the edges.
            do {
                if (i >= rectFs.length) {
                    if (rect.contains(x, y)) {
                        result = 4;
                    }
                    break;
                }               
                rectFs[i].inset(-16, -16);// set inset left、right、top、bottom
                if (rectFs[i].contains(x, y)) {
                    result = i;
                    break;
                }                
                i++;
            } while (true);

            activeHandle = result;
            break;
        }
        case 1: 
        {
            activeHandle = -1;
            showPopup();
            break;
        }
        case 2:
            // The movement since the last event, truncated to whole pixels.
            float dX = (int) (f - lastX);
            float dY = (int) (f1 - lastY);

            int state = activeHandle;
            if (state != -1 && state != 5) {
                float left = rect.left;
                float top = rect.top;
                float right = rect.right;
                float bottom = rect.bottom;
                if (state == 4) {
                    left += dX;
                    top += dY;
                    right += dX;
                    bottom += dY;
                }
                else if (state == 0) {
                    left += dX;
                    top += dY;
                }
                else if (state == 1) {
                    right += dX;
                    top += dY;
                }
                else if (state == 2) {
                    right += dX;
                    bottom += dY;
                }
                else if (state == 3) {
                    left += dX;
                    bottom += dY;
                }
                
                // Moving keeps the size. Each axis moves only if the shifted rectangle stays
                // inside the bounds on that axis. Example: bounds right 1000, rect right 990, dX
                // 20 gives right 1010, so x does not move.
                if (state == 4) {
                    float offsetX = 0;
                    float offsetY = 0;
                    if ((left >= bounds[0]&& right <= bounds[2])) {
                        offsetX = dX;
                    }
                    if ((top >= bounds[1] && bottom <= bounds[3])) {
                        offsetY = dY;
                    }
                    rect.offset(offsetX, offsetY);
                }
                else {
                    // Resizing clamps each edge to the bounds. rect.set then orders the edges, so
                    // dragging a corner past the opposite edge flips the rectangle instead of
                    // inverting it.
                    left = left >= bounds[0] ? left : bounds[0];
                    top = top >= bounds[1] ? top : bounds[1];
                    right = right <= bounds[2] ? right : bounds[2];
                    bottom = bottom <= bounds[3] ? bottom : bounds[3];
                    
                    rect.set(left < right ? left : right, top < bottom ? top : bottom, left < right ? right : left, top < bottom ? bottom : top);
                    // A zero-width or zero-height result grows by 10 px on each side, so it can
                    // still be grabbed.
                    if (rect.isEmpty()) {
                        rect.inset(-10, -10);
                    }
                }
            }
            // The last position updates on every move, even when no handle is active, so the next
            // delta is measured from here.
            lastX = (int)f;
            lastY = (int)f1;
            invalidate();
            break;
        }
        return true;
    }

    @Override
    protected final void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawRect(rect, borderPaint);
        RectF rectF = rect;
        float left = rectF.left;
        float top = rectF.top;
        float right = rectF.right;
        float bottom = rectF.bottom;
        // handleRadius is a fixed 8 px and is not scaled by density, unlike the stroke widths.
        canvas.drawCircle(left, top, handleRadius, handlePaint);
        canvas.drawCircle(right, top, handleRadius, handlePaint);
        canvas.drawCircle(right, bottom, handleRadius, handlePaint);
        canvas.drawCircle(left, bottom, handleRadius, handlePaint);
    }

    @Override
    public final void setVisibility(int visibility) {
        super.setVisibility(visibility);
        if (View.VISIBLE == visibility) {            
            int i = ScreenInfo.screenWidth;
            int j = ScreenInfo.screenHeight;
            int halfWidth = i >> 1;
            int halfHeight = j >> 1;
            // A 200 × 200 px square centred on the screen.
            rect.set(halfWidth - 100, halfHeight - 100, halfWidth + 100, halfHeight + 100);
            showPopup();
            int displayModel = AppSettings.getSettingInstanse().getmPageDisplayModel();
            // Display model 0 counts one page; any other model doubles the third media box entry.
            int pageNum = displayModel == 0 ? 1 : 2;

            int[] arrayOfInt = {
                    TextSelectAction.getInstanse().getCurViewMediaBox()[0],
                    TextSelectAction.getInstanse().getCurViewMediaBox()[1],
                    pageNum * TextSelectAction.getInstanse().getCurViewMediaBox()[2],
                    TextSelectAction.getInstanse().getCurViewMediaBox()[3]
            };
            
            int height = (int) (arrayOfInt[3] - arrayOfInt[1]);
            
            // When the box is shorter than the screen, offsetY is half the spare height, which
            // centres the box vertically. Example: screen 1920, top 0, bottom 1600 gives offsetY =
            // 160, so the bounds become 160 to 1760.
            offsetY = height < ScreenInfo.screenHeight ?
                    (ScreenInfo.screenHeight - arrayOfInt[3]  + arrayOfInt[1]) / 2 : 0;
            // A positive left edge is subtracted from both x bounds, shifting them so the left
            // bound becomes 0. Example: 50 and 800 become 0 and 750.
            offsetX = arrayOfInt[0];
            
            
            arrayOfInt[1] = offsetY > 0 ? arrayOfInt[1] + offsetY : arrayOfInt[1];
            arrayOfInt[3] = offsetY > 0 ? arrayOfInt[3] + offsetY : arrayOfInt[3];
            arrayOfInt[0] = offsetX > 0 ? arrayOfInt[0] - offsetX : arrayOfInt[0];
            arrayOfInt[2] = offsetX > 0 ? arrayOfInt[2] - offsetX : arrayOfInt[2];
            bounds = arrayOfInt;
        }
        else {
            // Any non-visible state closes the popup.
            popup.dismiss();
        }
    }
    
    

}
