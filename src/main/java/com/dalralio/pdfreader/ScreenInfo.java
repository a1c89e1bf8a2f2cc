package com.dalralio.pdfreader;

/**
 * Screen size of the reader and the tap-zone bounds at one and three quarters of its width, set
 * by the reader on create and on every size change.
 */
public final class ScreenInfo {
	public static int screenWidth;
	public static int screenHeight;
	public static int leftBound;
	public static int rightBound;
}
