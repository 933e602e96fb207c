/*
 * Stand-in for opensource.jpinyin.PinyinFormat of the pre-Central JPinyin distribution, which is not
 * served. Hands on to com.github.stuxuhai.jpinyin.PinyinFormat (jpinyin 1.0, the same API renamed).
 * Holds only the format the app uses.
 */
package opensource.jpinyin;

public class PinyinFormat {

	public static final PinyinFormat WITHOUT_TONE = new PinyinFormat(
			com.github.stuxuhai.jpinyin.PinyinFormat.WITHOUT_TONE);

	final com.github.stuxuhai.jpinyin.PinyinFormat format;

	private PinyinFormat(com.github.stuxuhai.jpinyin.PinyinFormat format) {
		this.format = format;
	}
}
