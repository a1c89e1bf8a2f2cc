// Stand-in for the pinyin library's output format (obfuscated names); hands on to pinyin4j.
package b.b.a.a;

import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;

public class b_2 {
	public final HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();

	public void a(a_2 caseType) {
		format.setCaseType(caseType.type);
	}

	public void a(c toneType) {
		format.setToneType(toneType.type);
	}

	public void a(d vCharType) {
		format.setVCharType(vCharType.type);
	}
}
