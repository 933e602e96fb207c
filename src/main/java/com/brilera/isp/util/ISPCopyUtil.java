/*
 * Keeps one piece of text in a static field, so one screen can store it and another can read it
 * back through the lazily created singleton.
 */
package com.brilera.isp.util;

/**
 * 此类用来存放某些界面需要传递的数据
 */
public class ISPCopyUtil {

	private static ISPCopyUtil instance;
	private static CharSequence editable;

	private ISPCopyUtil() {

	}

	public static ISPCopyUtil getInstance() {
		if (instance == null) {
			instance = new ISPCopyUtil();
		}
		return instance;
	}

	public CharSequence getText() {
		return editable;
	}

	public void setText(CharSequence neweditable) {
		editable = neweditable;
	}
}
