package com.dalralio.bookmanager.active;

import com.dalralio.pdfreader.RenderThread;

/**
 * Keys and file names made from names and addresses: the lowercase hex MD5 of the text, the form
 * the reader uses for its cover thumbnails (.pictures/&lt;md5 of book name&gt;.png).
 */
public final class ActivationUtil {
	public static String hash(String text) {
		return RenderThread.md5Hex(text == null ? "" : text);
	}

	/**
	 * Cover file key of a book name (without extension); covers are .pictures/&lt;key&gt;.png or
	 * .pictures/&lt;key&gt;-&lt;size&gt;.png.
	 */
	public static String toCoverKey(String name) {
		return hash(name);
	}

	/**
	 * The id ActivationManager.checkBook looks a book up by: its name key.
	 */
	public static String getBookId(String name) {
		return hash(name);
	}

	/**
	 * Name of the picture cached for an address, without extension.
	 */
	public static String getActivationId(String url) {
		return hash(url);
	}

	/**
	 * File name of the picture cached for an address: getActivationId(url) + ".png".
	 */
	public static String toFileName(String url) {
		return getActivationId(url) + ".png";
	}
}
