package com.ralsarex.uam.jslt.api.author;

/**
 * 交叉验证异常，带错误码
 */
public class AuthorException extends Exception {

	private static final long serialVersionUID = 1L;

	private String code;

	public String getCode() {
		return code;
	}

	public AuthorException(String code, String message) {
		super(code + ":" + message);
		this.code = code;
	}

	public AuthorException(String code, String message, Exception ex) {
		super(code + ":" + message, ex);
		this.code = code;
	}
}
