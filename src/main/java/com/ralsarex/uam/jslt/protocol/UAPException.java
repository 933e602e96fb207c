package com.ralsarex.uam.jslt.protocol;

/**
 * 报文解析异常
 */
public class UAPException extends Exception {

	private static final long serialVersionUID = 1L;

	public UAPException(String message) {
		super(message);
	}

	public UAPException(String message, Exception ex) {
		super(message, ex);
	}
}
