/*
 * Stand-in for opensource.jpinyin.PinyinHelper of the pre-Central JPinyin distribution, which is not
 * served. Hands on to com.github.stuxuhai.jpinyin.PinyinHelper (jpinyin 1.0, the same API renamed).
 */
package opensource.jpinyin;

public class PinyinHelper {

	/**
	 * Converts the Chinese characters of str to pinyin, joined by separator; other characters stay.
	 */
	public static String convertToPinyinString(String str, String separator, PinyinFormat pinyinFormat) {
		return com.github.stuxuhai.jpinyin.PinyinHelper.convertToPinyinString(str, separator,
				pinyinFormat.format);
	}
}
