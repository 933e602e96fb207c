package com.ralsarex.uam.jslt.api.ticketer;

/**
 * 获取身份凭证异常，带错误码
 */
public class TicketerException extends Exception {

	private static final long serialVersionUID = 1L;

	private String code;

	public String getCode() {
		return code;
	}

	public TicketerException(String code, String message) {
		super(code + ":" + message);
		this.code = code;
	}
}
