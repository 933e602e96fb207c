/*
 * Checked exception tagged with a category, either an encryption or a decryption failure; its
 * message is the category, a colon, then the given message.
 */
package com.ralsarex.uam.jslt.api.obj;

public class SecurityException extends Exception {

	public static final String TYPE_SIG = "加密异常";
	public static final String TYPE_VRF = "解密异常";
	private static final long serialVersionUID = -5205232895311606310L;
	
	private String type;

	public String getType() {
		return type;
	}

	public SecurityException(String type, String message, Throwable ex) {
		super(type+":"+message,ex);
		this.type = type;
	}
}
