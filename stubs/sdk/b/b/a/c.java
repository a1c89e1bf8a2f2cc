// Stand-in for the pinyin library's helper as the app calls it (obfuscated names); hands on to pinyin4j.
package b.b.a;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

public class c {
	public static String[] a(char ch, b.b.a.a.b_2 format) throws b.b.a.a.a.a_2 {
		try {
			return PinyinHelper.toHanyuPinyinStringArray(ch, format.format);
		} catch (BadHanyuPinyinOutputFormatCombination e) {
			throw new b.b.a.a.a.a_2(e);
		}
	}

	/** Loads the pinyin table. */
	public static void b() {
		PinyinHelper.toHanyuPinyinStringArray('\u4e00');
	}

	/** Nothing to release: pinyin4j keeps its table for the process. */
	public static void a() {
	}
}
