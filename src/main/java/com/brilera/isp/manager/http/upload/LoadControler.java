package com.brilera.isp.manager.http.upload;

/**
 * 数据请求控制
 *
 */
public interface LoadControler {
	/**
	 * 取消请求
	 */
	public void cancel();
}
