/*
 * Same pattern for signing and signature-verification failures: the category is kept in type and
 * prefixed to the message.
 */
package com.ralsarex.uam.jslt.api.obj;

public class SignException extends Exception{
	public static final String TYPE_SIG = "签名异常";
	public static final String TYPE_VRF = "验证签名异常";
	private String type;
	
	public String getType() {
		return type;
	}
	
	public SignException(String type,String message,Throwable ex){
		super(type+":"+message,ex);
		this.type = type;
	}

}
