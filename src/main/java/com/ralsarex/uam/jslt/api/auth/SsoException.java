package com.ralsarex.uam.jslt.api.auth;

/**
 * 单点登录异常，带错误码
 */
public class SsoException extends Exception {

	private static final long serialVersionUID = 1L;

	private String code;

	public String getCode() {
		return code;
	}

	public SsoException(String code, String message) {
		super(code + ":" + message);
		this.code = code;
	}
}
