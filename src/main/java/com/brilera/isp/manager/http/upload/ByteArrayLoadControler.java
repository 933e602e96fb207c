/*
 * Adapts Volley's byte-array success and error callbacks to a LoadListener. Each call passes along
 * the bound request's URL and the action number given at construction, so one listener can tell
 * calls apart.
 */
package com.brilera.isp.manager.http.upload;

import com.android.volley.Response;
import com.android.volley.VolleyError;

/**
 * byte[]数据请求控制
 *
 */
class ByteArrayLoadControler extends AbsLoadControler implements Response.Listener<byte[]>, Response.ErrorListener {
	/**
	 * 数据请求监听
	 */
	private LoadListener mOnLoadListener;
	private int mAction = 0;

	/**
	 * 请求
	 * 
	 * @param mOnLoadListener
	 */
	public ByteArrayLoadControler(LoadListener mOnLoadListener,int mAction) {
		this.mOnLoadListener = mOnLoadListener;
		this.mAction = mAction;
	}

	/**
	 * 错误返回
	 */
	public void onErrorResponse(VolleyError error) {

		String errEx = "加载异常";
		if (error.getMessage() != null) {
			errEx = error.getMessage();
		} else {
			try {
				errEx = "Server Response Error (" + error.networkResponse.statusCode + ")";
			} catch (Exception ex) {
			}
		}

		// The listener gets the original VolleyError, whatever message was worked out above, plus
		// the bound request's URL; getOriginUrl needs bindRequest to have run first.
		mOnLoadListener.onError(error, getOriginUrl(), mAction);
	}

	/**
	 * 返回
	 */
	public void onResponse(byte[] response) {
		mOnLoadListener.onSuccess(response, getOriginUrl(), mAction);
	}
}
