package com.dalralio.bookmanager.active;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Keys and file names made from names and addresses: the lowercase hex MD5 of the UTF-8 text,
 * the form the reader uses for its cover thumbnails (.pictures/&lt;md5 of book name&gt;.png).
 */
public final class ActivationUtil {
	private static final char[] HEX = "0123456789abcdef".toCharArray();

	public static String hash(String text) {
		if (text == null) {
			text = "";
		}
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			byte[] bytes = digest.digest(text.getBytes("UTF-8"));
			char[] chars = new char[bytes.length * 2];
			for (int i = 0; i < bytes.length; i++) {
				chars[2 * i] = HEX[(bytes[i] >> 4) & 0xF];
				chars[2 * i + 1] = HEX[bytes[i] & 0xF];
			}
			return new String(chars);
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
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
