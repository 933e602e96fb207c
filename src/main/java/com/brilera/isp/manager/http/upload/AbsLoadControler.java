/*
 * Holds the Volley request this controller is bound to, so the request can be cancelled and its
 * URL reported. bindRequest must run before getOriginUrl, which reads the request with no null
 * check.
 */
package com.brilera.isp.manager.http.upload;

import com.android.volley.Request;

/**
 * 数据请求控制
 *
 */
@SuppressWarnings("rawtypes")
class AbsLoadControler implements LoadControler {
	/**
	 * 首部请求
	 */
	protected Request<?> mRequest;

	/**
	 * 绑定请求
	 * 
	 * @param mRequest
	 */
	public void bindRequest(Request<?> mRequest) {
		this.mRequest = mRequest;
	}

	/**
	 * 取消请求
	 */
	public void cancel() {
		if (mRequest != null) {
			mRequest.cancel();
		}
	}

	protected String getOriginUrl() {
		return mRequest.getUrl();
	}

}
