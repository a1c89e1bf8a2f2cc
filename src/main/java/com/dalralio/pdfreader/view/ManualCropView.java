/*
 * Keeps three edge positions in view pixels, which reset places and handleTouch moves. handleTouch
 * is not the view's own onTouchEvent, so touches reach it only when a caller passes them in.
 * onDraw shades everything outside the edges and draws the edges as lines.
 */
package com.dalralio.pdfreader.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

import com.dalralio.pdfreader.ScreenInfo;

/**
 * The manual crop overlay: a left, a right and a top edge that the finger drags; outside them the
 * page is shaded. getCropEdges gives them in screen pixels as left, right, top.
 */
public final class ManualCropView extends View {
	private static final int LEFT = 0;
	private static final int RIGHT = 1;
	private static final int TOP = 2;
	/**
	 * The touch radius in pixels for grabbing an edge, and also the smallest gap kept between the
	 * left and right edges.
	 */
	private static final float SLOP = 40.0F;

	private final float[] edges = new float[3];
	/**
	 * The index of the edge being dragged, or -1 when no edge is being dragged.
	 */
	private int dragged = -1;
	private final Paint edgePaint = new Paint();
	private final Paint shadePaint = new Paint();

	public ManualCropView(Context context) {
		super(context);
		edgePaint.setColor(0xFF3399FF);
		edgePaint.setStrokeWidth(4.0F);
		shadePaint.setColor(0x80000000);
	}

	/** Puts the edges back at a tenth of the screen from its sides and top. */
	public void reset() {
		// Before layout the width and height are zero, so the screen size is used instead; a width
		// of 1080 puts the left edge at 108 and the right edge at 972.
		int w = getWidth() > 0 ? getWidth() : ScreenInfo.screenWidth;
		int h = getHeight() > 0 ? getHeight() : ScreenInfo.screenHeight;
		edges[LEFT] = w / 10.0F;
		edges[RIGHT] = w - w / 10.0F;
		edges[TOP] = h / 10.0F;
		dragged = -1;
		invalidate();
	}

	public float[] getCropEdges() {
		return edges.clone();
	}

	public boolean handleTouch(MotionEvent event) {
		float x = event.getX();
		float y = event.getY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			dragged = -1;
			// Takes the edge nearest the touch that is strictly closer than SLOP; on a tie the
			// earlier edge wins, in the order left, right, top. Example: x = 120 with the left
			// edge at 108 is 12 away, so the left edge is grabbed.
			float best = SLOP;
			float[] distances = { Math.abs(x - edges[LEFT]), Math.abs(x - edges[RIGHT]), Math.abs(y - edges[TOP]) };
			for (int i = 0; i < distances.length; i++) {
				if (distances[i] < best) {
					best = distances[i];
					dragged = i;
				}
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (dragged == LEFT) {
				// The left edge stays at or above 0 and at least SLOP to the left of the right
				// edge.
				edges[LEFT] = Math.max(0, Math.min(x, edges[RIGHT] - SLOP));
			} else if (dragged == RIGHT) {
				edges[RIGHT] = Math.min(getWidth() > 0 ? getWidth() : ScreenInfo.screenWidth,
						Math.max(x, edges[LEFT] + SLOP));
			} else if (dragged == TOP) {
				// The top edge has only a lower bound of 0.
				edges[TOP] = Math.max(0, y);
			}
			invalidate();
			break;
		default:
			// Up, cancel and any other action end the drag.
			dragged = -1;
			break;
		}
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int w = getWidth();
		int h = getHeight();
		canvas.drawRect(0, 0, edges[LEFT], h, shadePaint);
		canvas.drawRect(edges[RIGHT], 0, w, h, shadePaint);
		canvas.drawRect(edges[LEFT], 0, edges[RIGHT], edges[TOP], shadePaint);
		canvas.drawLine(edges[LEFT], 0, edges[LEFT], h, edgePaint);
		canvas.drawLine(edges[RIGHT], 0, edges[RIGHT], h, edgePaint);
		canvas.drawLine(edges[LEFT], edges[TOP], edges[RIGHT], edges[TOP], edgePaint);
	}
}
