/*
 * Checked exception type with four constructors that only pass a message and/or cause up to
 * Exception, adding no state.
 */
package com.brilera.isp.utils;

/**   
 * 自定义异常类
 */

public class CustomExcepiton extends Exception {

    public CustomExcepiton() {
    }

    public CustomExcepiton(String message) {
        super(message);
    }

    public CustomExcepiton(String message, Throwable cause) {
        super(message, cause);
    }

    public CustomExcepiton(Throwable cause) {
        super(cause);
    }
}
