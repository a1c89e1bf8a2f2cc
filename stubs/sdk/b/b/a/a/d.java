// Stand-in for the pinyin library's u-umlaut type (obfuscated names); hands on to pinyin4j.
package b.b.a.a;

import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;

public class d {
	public static final d c = new d(HanyuPinyinVCharType.WITH_U_UNICODE);

	final HanyuPinyinVCharType type;

	private d(HanyuPinyinVCharType type) {
		this.type = type;
	}
}
