package com.brilera.isp.manager.http.upload;

import com.android.volley.VolleyError;

/**
 * 加载监听
 *
 */
public interface LoadListener {
	/**
	 * 开始处理
	 */
	public void onStart();

	/**
	 * onSuccess
	 */
	public void onSuccess(byte[] response, String originUrl, int action);

	/**
	 * 错误
	 */
	public void onError(VolleyError error, String originUrl, int action);
}
