package com.brilera.knowyou.uiquery;

/**
 * query UI<br>
 * 用于UI界面查询<br>
 * 
 * @param <T>
 */
public interface CocoQueryCallBack<T> {

	/**
	 * query success-str
	 * 
	 * @param t
	 */
	public void callback(T t);

	/**
	 * query error-obj
	 * 
	 * @param t
	 * @param e
	 */
	public void failcallback(T t, Exception e);

	/**
	 * query progress
	 * 
	 * @param str
	 */
	public void progressUpdate(String... str);

	/**
	 * query over
	 */
	public void end();

}
