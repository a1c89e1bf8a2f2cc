package b.b.a.a.a;

/**
 * Stand-in for the pinyin library's bad-format exception (obfuscated names).
 */
public class a_2 extends Exception {
	public a_2(Throwable cause) {
		super(cause);
	}
}
