package com.dalralio.bookmanager.active;

/**
 * Prepares a server reply for the XML parser.
 */
public final class ResponseTextUtils {
	/**
	 * Drops a byte order mark and anything before the first '<' or after the last '>'; a text
	 * without markup comes back trimmed.
	 */
	public static String clean(String text) {
		if (text == null) {
			return "";
		}
		int start = text.indexOf('<');
		int end = text.lastIndexOf('>');
		if (start < 0 || end < start) {
			return text.replace("\uFEFF", "").trim();
		}
		return text.substring(start, end + 1);
	}
}
