/*
 * A checked exception for message handling, with the four usual Exception constructors passing
 * straight through to the superclass.
 */
package com.brilera.isp.messages;

public class MessageException extends Exception {

	public MessageException() {
		super();
	}

	public MessageException(String detailMessage) {
		super(detailMessage);
	}

	/**
	 * By standard Exception behaviour, this form takes the cause's toString as its detail message,
	 * or null when the cause is null.
	 */
	public MessageException(Throwable throwable) {
		super(throwable);
	}

	public MessageException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
	}

}
