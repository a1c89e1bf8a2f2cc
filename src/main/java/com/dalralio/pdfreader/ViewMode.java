package com.dalralio.pdfreader;

/**
 * The read (colour) mode: normal, inverted, shaded, gray, eye protection or night. A mode other
 * than normal redraws the page with its ink in the primary colour and its paper in the secondary
 * colour; the background colour fills a page not yet drawn.
 */
public final class ViewMode {
	public static final String PREF_KEY = "read_view_mode";

	public static final int NORMAL = 0;
	public static final int INVERSE = 1;
	public static final int SHADE = 2;
	public static final int GRAY = 3;
	public static final int PROTECT_EYE = 4;
	public static final int NIGHT = 5;

	/** Ink and paper colour per mode; 0 ink means the page keeps its own colours. */
	private static final int[] PRIMARY = { 0, 0xFFFFFFFF, 0xFF3B2F1E, 0xFF202020, 0xFF1E2E1E, 0xFFA0A0A0 };
	private static final int[] SECONDARY = { 0, 0xFF000000, 0xFFE8DCC0, 0xFFC8C8C8, 0xFFC7EDCC, 0xFF1C1C1C };
	private static final int[] BACKGROUND = { 0xFFFFFFFF, 0xFF000000, 0xFFE8DCC0, 0xFFC8C8C8, 0xFFC7EDCC, 0xFF1C1C1C };

	private int mode = NORMAL;

	public int getMode() {
		return mode;
	}

	/** An unknown mode is taken as normal. */
	public void setMode(int mode) {
		this.mode = mode >= NORMAL && mode <= NIGHT ? mode : NORMAL;
	}

	public int getPrimaryColor() {
		return PRIMARY[mode];
	}

	public int getSecondaryColor() {
		return SECONDARY[mode];
	}

	public int getBackgroundColor() {
		return BACKGROUND[mode];
	}
}
