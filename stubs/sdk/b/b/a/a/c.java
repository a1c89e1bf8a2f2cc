// Stand-in for the pinyin library's tone type (obfuscated names); hands on to pinyin4j.
package b.b.a.a;

import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;

public class c {
	public static final c b = new c(HanyuPinyinToneType.WITHOUT_TONE);

	final HanyuPinyinToneType type;

	private c(HanyuPinyinToneType type) {
		this.type = type;
	}
}
