/*
 * An ImageSpan built from a bitmap that also carries a free string tag. Callers set the tag and
 * read it back; the span itself never reads it.
 */
package com.brilera.isp.ui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.style.ImageSpan;

/**
 * 表情图片，tag 记下表情的编号
 */
public class MyImageSpan extends ImageSpan {
	private String tag;

	public MyImageSpan(Context context, Bitmap b) {
		super(context, b);
	}

	public String getTag() {
		return tag;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

}
