package com.brilera.isp.im;

/**
 * Status is passed as a plain int code.
 */
public interface StatusChangedCallBack {
	/**
	 * 连接状态
	 * @param status
	 */
	void onStatusChanged(int status);
}
