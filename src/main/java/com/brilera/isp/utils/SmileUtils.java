/*
 * Maps the sixty literal emoticon codes /f[000] to /f[059] onto drawables and converts message
 * text. getSmiledText puts an ImageSpan over each code, getSmiledString swaps codes for a plain
 * placeholder, and containsKey tests whether a string is exactly one code. The static block fills
 * one ordered map of quoted patterns to drawable ids, and every method walks that map. A code
 * works only once it is registered there, not merely declared as a field.
 */
package com.brilera.isp.utils;

import android.content.Context;
import android.text.Spannable;
import android.text.style.ImageSpan;

import com.brilera.isp.R;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Map.Entry;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 表情: 消息文本里的表情码 (如 "/f[000]") 与表情图片 (drawable f000...f059) 的对应。
 * 表情码的字段名就是图片名, 聊天界面用反射按图片名取字段, 混淆时不要混淆这个类。
 */
public class SmileUtils {

	/**
	 * Each value ends in the three-digit index of its field name; the brackets are literal text,
	 * made so by the quoting in addPattern.
	 */
	public static final String f000 = "/f[000]";
	public static final String f001 = "/f[001]";
	public static final String f002 = "/f[002]";
	public static final String f003 = "/f[003]";
	public static final String f004 = "/f[004]";
	public static final String f005 = "/f[005]";
	public static final String f006 = "/f[006]";
	public static final String f007 = "/f[007]";
	public static final String f008 = "/f[008]";
	public static final String f009 = "/f[009]";
	public static final String f010 = "/f[010]";
	public static final String f011 = "/f[011]";
	public static final String f012 = "/f[012]";
	public static final String f013 = "/f[013]";
	public static final String f014 = "/f[014]";
	public static final String f015 = "/f[015]";
	public static final String f016 = "/f[016]";
	public static final String f017 = "/f[017]";
	public static final String f018 = "/f[018]";
	public static final String f019 = "/f[019]";
	public static final String f020 = "/f[020]";
	public static final String f021 = "/f[021]";
	public static final String f022 = "/f[022]";
	public static final String f023 = "/f[023]";
	public static final String f024 = "/f[024]";
	public static final String f025 = "/f[025]";
	public static final String f026 = "/f[026]";
	public static final String f027 = "/f[027]";
	public static final String f028 = "/f[028]";
	public static final String f029 = "/f[029]";
	public static final String f030 = "/f[030]";
	public static final String f031 = "/f[031]";
	public static final String f032 = "/f[032]";
	public static final String f033 = "/f[033]";
	public static final String f034 = "/f[034]";
	public static final String f035 = "/f[035]";
	public static final String f036 = "/f[036]";
	public static final String f037 = "/f[037]";
	public static final String f038 = "/f[038]";
	public static final String f039 = "/f[039]";
	public static final String f040 = "/f[040]";
	public static final String f041 = "/f[041]";
	public static final String f042 = "/f[042]";
	public static final String f043 = "/f[043]";
	public static final String f044 = "/f[044]";
	public static final String f045 = "/f[045]";
	public static final String f046 = "/f[046]";
	public static final String f047 = "/f[047]";
	public static final String f048 = "/f[048]";
	public static final String f049 = "/f[049]";
	public static final String f050 = "/f[050]";
	public static final String f051 = "/f[051]";
	public static final String f052 = "/f[052]";
	public static final String f053 = "/f[053]";
	public static final String f054 = "/f[054]";
	public static final String f055 = "/f[055]";
	public static final String f056 = "/f[056]";
	public static final String f057 = "/f[057]";
	public static final String f058 = "/f[058]";
	public static final String f059 = "/f[059]";

	/** 列表里提示文字中的表情显示成这个 */
	private static final String SMILE_TEXT = "[表情]";

	/**
	 * Shared factory that turns any CharSequence input into a Spannable able to hold spans.
	 */
	private static final Spannable.Factory spannableFactory = Spannable.Factory.getInstance();

	/**
	 * LinkedHashMap keeps registration order, so matching and replacement run from f000 to f059;
	 * the map is only iterated, never looked up by key.
	 */
	private static final Map<Pattern, Integer> emoticons = new LinkedHashMap<Pattern, Integer>();

	static {
		// Each call pairs a code with the drawable of the same name; dropping a line here disables
		// that emoticon everywhere, even though its field remains.
		addPattern(f000, R.drawable.f000);
		addPattern(f001, R.drawable.f001);
		addPattern(f002, R.drawable.f002);
		addPattern(f003, R.drawable.f003);
		addPattern(f004, R.drawable.f004);
		addPattern(f005, R.drawable.f005);
		addPattern(f006, R.drawable.f006);
		addPattern(f007, R.drawable.f007);
		addPattern(f008, R.drawable.f008);
		addPattern(f009, R.drawable.f009);
		addPattern(f010, R.drawable.f010);
		addPattern(f011, R.drawable.f011);
		addPattern(f012, R.drawable.f012);
		addPattern(f013, R.drawable.f013);
		addPattern(f014, R.drawable.f014);
		addPattern(f015, R.drawable.f015);
		addPattern(f016, R.drawable.f016);
		addPattern(f017, R.drawable.f017);
		addPattern(f018, R.drawable.f018);
		addPattern(f019, R.drawable.f019);
		addPattern(f020, R.drawable.f020);
		addPattern(f021, R.drawable.f021);
		addPattern(f022, R.drawable.f022);
		addPattern(f023, R.drawable.f023);
		addPattern(f024, R.drawable.f024);
		addPattern(f025, R.drawable.f025);
		addPattern(f026, R.drawable.f026);
		addPattern(f027, R.drawable.f027);
		addPattern(f028, R.drawable.f028);
		addPattern(f029, R.drawable.f029);
		addPattern(f030, R.drawable.f030);
		addPattern(f031, R.drawable.f031);
		addPattern(f032, R.drawable.f032);
		addPattern(f033, R.drawable.f033);
		addPattern(f034, R.drawable.f034);
		addPattern(f035, R.drawable.f035);
		addPattern(f036, R.drawable.f036);
		addPattern(f037, R.drawable.f037);
		addPattern(f038, R.drawable.f038);
		addPattern(f039, R.drawable.f039);
		addPattern(f040, R.drawable.f040);
		addPattern(f041, R.drawable.f041);
		addPattern(f042, R.drawable.f042);
		addPattern(f043, R.drawable.f043);
		addPattern(f044, R.drawable.f044);
		addPattern(f045, R.drawable.f045);
		addPattern(f046, R.drawable.f046);
		addPattern(f047, R.drawable.f047);
		addPattern(f048, R.drawable.f048);
		addPattern(f049, R.drawable.f049);
		addPattern(f050, R.drawable.f050);
		addPattern(f051, R.drawable.f051);
		addPattern(f052, R.drawable.f052);
		addPattern(f053, R.drawable.f053);
		addPattern(f054, R.drawable.f054);
		addPattern(f055, R.drawable.f055);
		addPattern(f056, R.drawable.f056);
		addPattern(f057, R.drawable.f057);
		addPattern(f058, R.drawable.f058);
		addPattern(f059, R.drawable.f059);
	}

	private static void addPattern(String smile, int resource) {
		// Pattern.quote makes the code match literally; unquoted, [000] would be a character
		// class, and /f[000] would match /f0 instead.
		emoticons.put(Pattern.compile(Pattern.quote(smile)), resource);
	}

	/**
	 * 把文本里的表情码换成表情图片
	 * @return 有替换时返回 true
	 */
	public static boolean addSmiles(Context context, Spannable spannable) {
		// Becomes true whenever at least one span is set, even if it replaced an identical earlier
		// span.
		boolean hasChanges = false;
		for (Entry<Pattern, Integer> entry : emoticons.entrySet()) {
			Matcher matcher = entry.getKey().matcher(spannable);
			while (matcher.find()) {
				boolean set = true;
				// Image spans overlapping the match are checked. Spans wholly inside it are
				// removed and replaced, so running this twice on the same text does not stack
				// images. Any span reaching outside the match leaves this occurrence untouched.
				for (ImageSpan span : spannable.getSpans(matcher.start(), matcher.end(), ImageSpan.class)) {
					if (spannable.getSpanStart(span) >= matcher.start()
							&& spannable.getSpanEnd(span) <= matcher.end()) {
						spannable.removeSpan(span);
					} else {
						set = false;
						break;
					}
				}
				if (set) {
					hasChanges = true;
					// Exclusive-exclusive means text typed right next to the code does not join
					// the image span.
					spannable.setSpan(new ImageSpan(context, entry.getValue()),
							matcher.start(), matcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
			}
		}
		return hasChanges;
	}

	/**
	 * 带表情图片的文本
	 */
	public static Spannable getSmiledText(Context context, CharSequence text) {
		// The spannable is returned even when no code was found, so callers can always set it as
		// text.
		Spannable spannable = spannableFactory.newSpannable(text);
		addSmiles(context, spannable);
		return spannable;
	}

	/**
	 * 用于通知等只能显示文字的地方: 表情码换成 "[表情]"
	 */
	public static String getSmiledString(Context context, String text) {
		if (text == null) {
			return null;
		}
		for (Pattern pattern : emoticons.keySet()) {
			// quoteReplacement keeps a dollar sign or backslash from being read as a group
			// reference; 'hi/f[001]' becomes 'hi[表情]'.
			text = pattern.matcher(text).replaceAll(Matcher.quoteReplacement(SMILE_TEXT));
		}
		return text;
	}

	/**
	 * 是否是一个表情码
	 */
	public static boolean containsKey(String key) {
		for (Pattern pattern : emoticons.keySet()) {
			// matches() needs the whole string to be a code: '/f[001]' is true, while ' /f[001]'
			// or '/f[001]x' is false.
			if (pattern.matcher(key).matches()) {
				return true;
			}
		}
		return false;
	}
}
