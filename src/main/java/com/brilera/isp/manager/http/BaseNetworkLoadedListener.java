package com.brilera.isp.manager.http;

import com.android.volley.VolleyError;

/**
 * 网络请求回调接口
 *
 * @param <T> 成功返回时实体类
 */
public interface BaseNetworkLoadedListener<T> {
  /**
   * 网络请求成功回调接口
   *
   * @param result 对应的实体对象
   */
  void onSuccess(T result);

  /**
   * 网络请求业务错误回调
   *
   * @param errorCode 错误码
   * @param errorMsg 错误信息
   */
  void onError(int errorCode, String errorMsg);

  /**
   * 网络请求连接链路异常回调
   *
   * @param e 异常
   */
  void onException(VolleyError e);

}
