package com.dalralio.bookmanager;

/**
 * Converts text to pinyin, using the format set up once in the static block.
 */
public final class PinyinUtil {
	private static b.b.a.a.b_2 pinyinFormat = new b.b.a.a.b_2();
	static {
		pinyinFormat.a(b.b.a.a.a_2.b);
		pinyinFormat.a(b.b.a.a.c.b);
		pinyinFormat.a(b.b.a.a.d.c);
	}

	public static String toPinyin(String text) {
		StringBuffer sb = new StringBuffer();
		try {
			for (int i = 0; i < text.length(); i++) {
				char c = text.charAt(i);
				// CJK unified ideographs are converted, everything else is copied
				if (c >= 0x4E00 && c <= 0x9FA5) {
					String[] array = b.b.a.c.a(c, pinyinFormat);
					if (array != null && array.length > 0) {
						// Only the first returned entry is kept; a character with no entries is
						// dropped.
						sb.append(array[0]);
					}
				} else {
					sb.append(c);
				}
			}
		} catch (b.b.a.a.a.a_2 e) {
			// On this exception the text converted so far is returned and the rest is dropped.
			e.printStackTrace();
		}
		return sb.toString();
	}

	public static void initPinyin() {
		b.b.a.c.b();
	}

	public static void releasePinyin() {
		b.b.a.c.a();
	}
}
