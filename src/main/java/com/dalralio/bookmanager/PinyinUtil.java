/*
 * Converts Chinese text to lowercase, toneless pinyin through pinyin4j, using one output format
 * shared across calls and configured in a static block. Only characters from 0x4E00 to 0x9FA5 are
 * converted, and all other characters, such as Latin letters or digits, are copied unchanged.
 * initPinyin makes an early lookup so the table is loaded before first use.
 */
package com.dalralio.bookmanager;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

public final class PinyinUtil {
	private static HanyuPinyinOutputFormat pinyinFormat = new HanyuPinyinOutputFormat();
	static {
		pinyinFormat.setCaseType(HanyuPinyinCaseType.LOWERCASE);
		pinyinFormat.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		pinyinFormat.setVCharType(HanyuPinyinVCharType.WITH_U_UNICODE);
	}

	public static String toPinyin(String text) {
		StringBuffer sb = new StringBuffer();
		try {
			for (int i = 0; i < text.length(); i++) {
				char c = text.charAt(i);
				// CJK unified ideographs are converted, everything else is copied
				if (c >= 0x4E00 && c <= 0x9FA5) {
					String[] array = PinyinHelper.toHanyuPinyinStringArray(c, pinyinFormat);
					// For a character with several readings only the first is kept; a character
					// with no reading adds nothing.
					if (array != null && array.length > 0) {
						sb.append(array[0]);
					}
				} else {
					sb.append(c);
				}
			}
		} catch (BadHanyuPinyinOutputFormatCombination e) {
			// A format error ends the loop, and the text converted so far is returned.
			e.printStackTrace();
		}
		return sb.toString();
	}

	public static void initPinyin() {
		// Loads the pinyin table.
		PinyinHelper.toHanyuPinyinStringArray('\u4e00');
	}

	public static void releasePinyin() {
		// Nothing to release: pinyin4j keeps its table for the process.
	}
}
