/*
 * Spannable builder with chainable helpers. Each helper appends text and sets one span (bold,
 * colour, monospace or link) over exactly the characters it just added.
 */
package com.brilera.isp.ui.widget;

import android.graphics.Typeface;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.text.style.TypefaceSpan;
import android.text.style.URLSpan;
import android.view.View;

public class StyledText extends SpannableStringBuilder {
	public StyledText append(CharSequence text, Object what) {
		// Null or empty text adds nothing and no span. The span covers only the new characters: at
		// length 5, appending "abc" spans 5 to 8. With EXCLUSIVE_EXCLUSIVE, text inserted later at
		// either edge is not styled.
		if (!TextUtils.isEmpty(text)) {
			append(text);
			if (what != null) {
				int len = length();
				setSpan(what, len - text.length(), len,
						Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}
		return this;
	}

	@Override
	public StyledText append(char text) {
		super.append(text);
		return this;
	}

	@Override
	public StyledText append(CharSequence text) {
		// A null argument appends nothing and still returns this builder.
		if (text != null) {
			super.append(text);
		}
		return this;
	}

	public StyledText append(char text, Object what) {
		append(text);
		if (what != null) {
			int len = length();
			// The span covers only the single character just appended.
			setSpan(what, len - 1, len, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return this;
	}

	public StyledText bold(CharSequence text) {
		return append(text, new StyleSpan(Typeface.BOLD));
	}

	public StyledText background(CharSequence text, int color) {
		return append(text, new BackgroundColorSpan(color));
	}

	public StyledText foreground(CharSequence text, int color) {
		return append(text, new ForegroundColorSpan(color));
	}
	
	public StyledText foreground(char text, int color) {
		return append(text, new ForegroundColorSpan(color));
	}

	public StyledText monospace(CharSequence text) {
		return append(text, new TypefaceSpan("monospace"));
	}

	public StyledText url(CharSequence text, final View.OnClickListener listener) {
		// text must not be null, because toString runs before append checks it; a click calls
		// listener instead of the URLSpan default.
		return append(text, new URLSpan(text.toString()) {
			@Override
			public void onClick(View widget) {
				listener.onClick(widget);
			}
		});
	}
	
	public StyledText url(CharSequence text) {
		return append(text, new URLSpan(text.toString()));
	}
}
