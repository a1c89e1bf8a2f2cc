// Stand-in for the pinyin library's bad-format exception (obfuscated names).
package b.b.a.a.a;

public class a_2 extends Exception {
	public a_2(Throwable cause) {
		super(cause);
	}
}
