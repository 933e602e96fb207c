/*
 * Callbacks for the JSON-based managers: success with the raw JSONObject, a server error code and
 * message, or a Volley failure.
 */
package com.brilera.isp.manager.http;

import com.android.volley.VolleyError;

import org.json.JSONObject;

public interface NetworkLister {

    /**
     * 请求成功处理
     */
    void handleSuccess(JSONObject response);

    /**
     * 正常请求处理（服务器返回错误码）
     */
    void handleError(int errorCode, String message);

    /**
     * 请求异常处理 （连接异常，数据解析异常,等）
     */
    void handleError(VolleyError error);
}
