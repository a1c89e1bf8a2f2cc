package com.dalralio.pdfreader;

import android.content.res.Resources;

/**
 * The selection cursor being dragged, and the size of the cursor handles in pixels: a handle is a
 * wedge below the selection end, getCursorWidth wide and getCursorHeight high, whose slanted part
 * ends getWedgeHeight below the tip.
 */
public enum CursorType {
	None, Left, Right;

	private static int dp(float value) {
		return (int) (value * Resources.getSystem().getDisplayMetrics().density + 0.5F);
	}

	public static int getCursorWidth() {
		return dp(16.0F);
	}

	public static int getCursorHeight() {
		return dp(24.0F);
	}

	public static int getWedgeHeight() {
		return dp(8.0F);
	}
}
